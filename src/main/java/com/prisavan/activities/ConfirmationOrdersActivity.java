/*
 * Shows an order confirmation page for one commodity passed in the launching Intent, works out the
 * price after an optional coupon, creates the order on the server and hands it to
 * SafePaymentActivity. onCreate reads the extras, binds views and fills in the price and title. It
 * then requests the official-account info and, unless the launch options rule it out, the first
 * page of coupons. Every server call goes through requestData with an action code, and
 * onRequestSuccess branches on it: 2089 fills the coupon lists, may pick a coupon and posts a
 * message whose handler redraws the totals; 22 and 1664 open payment; 337009 stores the account
 * info. The coupon picker edits only pendingCouponIndex, and its confirm button copies that into
 * selectedCouponIndex and selectedCoupon, which the order response attaches to the payment Intent.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.WxConfig;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.common.BannerVisibilityHelper;
import app.common.CourseUtils;
import common.DateTimeParser;
import app.common.DateUtil;
import app.common.FileLogger;
import app.common.LoginNavigator;
import app.common.StatusBarUtil;
import course.CouponAdapter;
import app.dialog.CustomDialog;
import app.dialog.TokutenCardDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */

public class ConfirmationOrdersActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private NetworkImageView coverImage;
    private TextView payButton;
    private TextView discountText;
    private TextView totalText;
    private TextView titleText;
    /**
     * The coupon row: tapping it opens the picker, and onCreate hides it when coupons are not
     * loaded, so the picker cannot be reached then.
     */
    private RelativeLayout tokutenLayout;
    private RelativeLayout useTokutenLayout;


    /**
     * Coupons from /coupon/useableCoupon, used when useBkktMode is false; a page-1 response clears
     * it and later pages are appended, and its positions are what selectedCouponIndex and
     * pendingCouponIndex point into.
     */
    private List<UseableCoupon> couponList;
    /**
     * Coupons from /coupon/getBKWCouponList, used when useBkktMode is true; each item is converted
     * with toUseableCoupon before it becomes selectedCoupon.
     */
    private List<UseableCoupon.BkktData> bkktCouponList;

    /**
     * The confirmed coupon that applyCouponDiscount prices and that the order response attaches to
     * the payment Intent; in bkkt mode it is a converted copy built by toUseableCoupon, not the
     * list element. A page-1 reload resets the indices but keeps this object.
     */
    private UseableCoupon selectedCoupon;

    private CouponAdapter couponAdapter;
    /**
     * Set by automatic selection on the first coupon response and by the picker's confirm button;
     * -1 means no coupon is confirmed.
     */
    private int selectedCouponIndex = -1;// 当前选中的优惠券Index
    private int pendingCouponIndex = -1; // 优惠券选择弹窗中待确认的选中index（点确定前不直接回写到selectedCouponIndex）


    /**
     * pageIndex is advanced before a load-more request and stepped back when that request fails;
     * pageCount is recomputed from the server's count on each successful coupon response.
     */
    private int pageIndex = 1; // 当前加载的优惠券列表页
    private int pageSize = 8; // 优惠券列表每页加载数量
    private int pageCount; // 优惠券列表加载总页数

    private Account account;

    private XListView couponListView;
    /**
     * Both come from the order response; only orderGuid is passed on to the payment screen.
     */
    private String orderGuid; // 订单guid
    private String orderId; // 订单编号
    /**
     * 商品默认原价
     */
    private double commodityPrice;

    private TextView coursePriceText;

    /**
     * haveTokutensLayout together with useTokutenLayout shows a chosen coupon and noTokutensLayout
     * shows the no-coupon state; setCouponSectionVisible and resetCouponSelection switch between
     * them.
     */
    private LinearLayout haveTokutensLayout;

    private LinearLayout noTokutensLayout;
    /**
     * Read from the "commodityData" extra; its id, price and cover drive the display and every
     * coupon and order request, and loadCoupons and createOrder call commodity.getId() directly,
     * so they need it to be present.
     */
    private CommodityData commodity; // 商品数据
    /**
     * 默认选中的优惠券ID
     */
    private String couponId;
    private TextView amountText;
    /**
     * 支付成功标记
     */
    public static boolean paymentCompleted = false;
    /**
     * Value of the "fromid" extra, 0 when absent: 3 uses a default cover image, 5 drops the course
     * name from the title, 1 and 5 route the order to /order/buymember, and 6 stops coupon loading
     * outside bkkt mode.
     */
    private int fromId;// 哪一个界面跳过来的
    private TextView subtractText;
    /**
     * Any nonzero value from the "useFlag" extra stops coupon loading, but only outside bkkt mode.
     */
    private int useFlag = 0;// 为0时加载优惠券
    /**
     * Null until the 337009 response arrives; onResume and the WeChat follow dialog treat null as
     * not loaded.
     */
    private AppGZHInfo gzhInfo;
    private LinearLayout advertisementLayout;
    private RelativeLayout inviteHelpLayout;
    private RelativeLayout inviteBuyLayout;
    private RelativeLayout fuzuLayout;
    private TextView limitTimeText;
    private TextView payableText;
    /**
     * Optional; when present its two "1" flags choose which invitation banners show, and its uDesk
     * link, activity id, commission and price feed the invitation actions.
     */
    private SelectServices.ListBean services;
    /**
     * 是否是单元下单
     */
    private boolean isUnit = false;

    /**
     * Chooses the bkkt endpoint, list and item type for every coupon step; set from
     * MainActivity.isBkktApp() both here in onCreate and in bindViews.
     */
    private boolean useBkktMode = false;

    /**
     * 页面初始化，读取数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntentExtras fills commodity and the flags, bindViews creates the
        // views and lists, and only then can refreshCommodityInfo draw and loadCoupons build its
        // request from commodity.getId().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_orders);
        //获取用户账户信息
        account = App.getAccount(this);
        //获取传过来的课程商品信息
        readIntentExtras();
        //初始化控件
        bindViews();
        //显示商品信息
        refreshCommodityInfo();
        //加载公众号信息
        loadGzhInfo();
        // In bkkt mode coupons load whatever useFlag and fromId say; otherwise they load only when
        // useFlag is 0 and fromId is not 6, and in every remaining case the coupon row is hidden.
        if (MainActivity.isBkktApp()) {
            useBkktMode = true;
            //获取优惠券列表
            loadCoupons();
        } else if ((useFlag == 0) && (fromId != 6)) {
            //加载优惠券
            loadCoupons();
        } else {
            tokutenLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //切换回原来的公众号
        String gzhName = "";
        if (!CourseUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                gzhName = gzhInfo.getGzhName();
            }
        }
        // authorizeResult is 1 or 0 while a switch is pending, and it is reset to -1 after one
        // switch so later resumes do nothing. If gzhInfo has not loaded yet, an empty name is
        // passed.
        if (WxConfig.authorizeResult == 1) {
            HomeFragment.showAuthorizedDialog(context, gzhName, true);
            WxConfig.authorizeResult = -1;
        } else if (WxConfig.authorizeResult == 0) {
            HomeFragment.showAuthorizedDialog(context, gzhName, false);
            WxConfig.authorizeResult = -1;
        }
    }

    /**
     * 获取传过来的课程商品信息
     */
    private void readIntentExtras() {
        // Missing int extras default to 0 and isUnit to false; commodity, couponId and services
        // stay null when absent.
        commodity = (CommodityData) getIntent().getSerializableExtra("commodityData");
        fromId = getIntent().getIntExtra("fromid", 0);
        couponId = getIntent().getStringExtra("couponId");
        isUnit = getIntent().getBooleanExtra("isUnit", false);
        useFlag = getIntent().getIntExtra("useFlag", 0);
        services = (SelectServices.ListBean) getIntent().getSerializableExtra("services");
    }

    /**
     * 初始化控件
     */
    private void bindViews() {

        coverImage = findViewById(R.id.id_img);
        coursePriceText = findViewById(R.id.id_content);

        //售价价格
        payableText = findViewById(R.id.payable_text);

        //商品的价格区域
        amountText = findViewById(R.id.id_amount);

        //总计价格区域
        totalText = findViewById(R.id.id_total);

        limitTimeText = findViewById(R.id.limit_time);

        subtractText = findViewById(R.id.id_subtract);
        payButton = findViewById(R.id.id_pay);

        //优惠券使用的标题
        titleText = findViewById(R.id.title);
        discountText = findViewById(R.id.discountMoney);

        payButton.setOnClickListener(this);

        tokutenLayout = findViewById(R.id.id_tokuten);
        tokutenLayout.setOnClickListener(this);
        noTokutensLayout = findViewById(R.id.no_tokutens);
        haveTokutensLayout = findViewById(R.id.hava_tokutens);
        useTokutenLayout = findViewById(R.id.use_tokuten);

        //邀请助力
        inviteHelpLayout = findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);

        //邀请购买
        inviteBuyLayout = findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);

        fuzuLayout = findViewById(R.id.fuzu_view);

        advertisementLayout = findViewById(R.id.advertisement);

        couponList = new ArrayList<>();

        // bkktCouponList is created only on this branch, so every bkkt-mode path depends on
        // bindViews having run first.
        if (MainActivity.isBkktApp()) {
            useBkktMode = true;
            bkktCouponList = new ArrayList<>();
        }
    }


    /**
     * 显示商品信息
     */
    public void refreshCommodityInfo() {
        // With a null commodity nothing is drawn and commodityPrice stays 0, so any coupon with a
        // positive threshold counts as unusable.
        if (commodity != null) {
            // Only fromId 3 differs: it sets a default image resource instead of loading the cover
            // URL, while 1, 5 and any other value all load commodity.getCover().
            switch (fromId) {
                case 1:
                    //加载封面图
                    coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
                    break;
                case 3:
                    //默认封面图
                    coverImage.setDefaultImageResId(R.mipmap.high_banner);
                    break;
                case 5:
                    //加载封面图
                    coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
                    break;
                default:
                    //加载封面图
                    coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
                    break;
            }
            //设置标题信息
            if ((commodity.getCoursename() == null || commodity.getCoursename().equals(""))) {
                coursePriceText.setText(commodity.getTitle());
            } else {
                if (fromId == 5) {
                    coursePriceText.setText(commodity.getTitle());
                } else {
                    coursePriceText.setText("《" + commodity.getCoursename() + "》" + commodity.getTitle());
                }
            }

            // The cost price is struck through as the pre-discount price; it is made visible only
            // when costprice is not the empty string, and it must then parse as a number.
            payableText.setPaintFlags(payableText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (!"".equals(commodity.getCostprice())) {
                payableText.setVisibility(View.VISIBLE);
                payableText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getCostprice())));
            }
            amountText.setText("￥" + commodity.getPrice());


            limitTimeText.setText("有效期至:  " + commodity.getValidity());
            //设置折后总价
            totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice())));
            // commodityPrice is the threshold each coupon's need amount is compared against, both
            // in the picker and in automatic selection; the price string must be numeric here and
            // in every later parse.
            commodityPrice = Double.parseDouble(commodity.getPrice());


            // Four cases on the two "1" flags: neither hides the banner; free only shows the help
            // row; extension only shows the buy row, and shouldHide(0) then hides the whole
            // banner; both show both rows, and shouldHide(0) then only blanks the buy row.
            if (!CourseUtils.isEmpty(services)) {
                if ((!("1".equals(services.getIsShowFree()))) && (!("1".equals(services.getIsJoinExtension())))) {
                    advertisementLayout.setVisibility(View.GONE);
                } else if ((("1".equals(services.getIsShowFree())) && (!("1".equals(services.getIsJoinExtension()))))) {
                    advertisementLayout.setVisibility(View.VISIBLE);
                    //显示邀请助力
                    inviteHelpLayout.setVisibility(View.VISIBLE);
                    //隐藏邀请购买
                    inviteBuyLayout.setVisibility(View.GONE);
                    // INVISIBLE keeps fuzuLayout's space in the layout in the single-row cases,
                    // while GONE in the both-rows case removes it.
                    fuzuLayout.setVisibility(View.INVISIBLE);
                } else if ((!("1".equals(services.getIsShowFree()))) && ("1".equals(services.getIsJoinExtension()))) {
                    advertisementLayout.setVisibility(View.VISIBLE);
                    //隐藏邀请助力
                    inviteHelpLayout.setVisibility(View.GONE);
                    //显示邀请购买
                    inviteBuyLayout.setVisibility(View.VISIBLE);
                    fuzuLayout.setVisibility(View.INVISIBLE);
                    if (BannerVisibilityHelper.shouldHide(0)) {
                        advertisementLayout.setVisibility(View.GONE);
                    }
                } else if (("1".equals(services.getIsShowFree())) && ("1".equals(services.getIsJoinExtension()))) {
                    advertisementLayout.setVisibility(View.VISIBLE);
                    //显示邀请助力
                    inviteHelpLayout.setVisibility(View.VISIBLE);
                    //显示邀请购买
                    inviteBuyLayout.setVisibility(View.VISIBLE);
                    fuzuLayout.setVisibility(View.GONE);
                    if (BannerVisibilityHelper.shouldHide(0)) {
                        inviteBuyLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }

        }
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pay:
                // 已登录则创建订单，否则跳转登录
                if (!App.guestMode) {
                    createOrder();

                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.id_tokuten:
                //弹窗选择优惠券
                showCouponPicker();
                break;
            case R.id.invita_buy:
                if (!App.guestMode) {
                    openInvitation();
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.invita_help:
                // An empty or missing uDesk link falls back to the WeChat follow dialog; otherwise
                // the link opens in UdeskWebViewUrlAcivity under the "welcome_url" extra.
                if (CourseUtils.isEmpty(services.getuDesk()) || "".equals(services.getuDesk())) {
                    showWxAttentionDialog();
                } else {
                    Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
                    intent.putExtra("welcome_url", services.getuDesk());
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示关注微信公众号dialog
     */
    public void showWxAttentionDialog() {

        View view = View.inflate(context, R.layout.dialog_wx_attention_new, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();

        final ImageView selectIv = dialog.findViewById(R.id.no_display_img);

        NetworkImageView qrCodeCiv = dialog.findViewById(R.id.qr_code_niv);
        TextView tvTitle = dialog.findViewById(R.id.id_title);
        //设置公众号二维码
        if (!CourseUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !CourseUtils.isEmpty(gzhInfo.getQrCode())) {
                qrCodeCiv.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            tvTitle.setText(("".equals(gzhInfo.getGzhName()) || CourseUtils.isEmpty(gzhInfo.getGzhName())) ? "示例学堂" : gzhInfo.getGzhName());
        }

        LinearLayout packageLayout = dialog.findViewById(R.id.wx_breakPackage);
        packageLayout.setVisibility(View.VISIBLE);
        // no_display only flips its check image, btn_go closes this dialog and opens the
        // copy-success dialog, and dialog_close just closes it.
        dialog.findViewById(R.id.no_display).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(selectIv, v);
            }
        });
        dialog.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWxDialogGoClicked(dialog, v);
            }
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog, view);
            }
        });
    }

    /**
     * Flips the selected state of selectIv, so each tap on the row alternates the check image
     * between its two states.
     */
    static final void toggleSelected(ImageView selectIv, View v) {
        if (selectIv.isSelected()) {
            selectIv.setSelected(false);
        } else {
            selectIv.setSelected(true);
        }
    }

    /**
     * Closes the follow dialog first, then shows the copy-success dialog; its button opens the
     * help activity for services' zfActivityId, or the default help activity when that id is the
     * empty string.
     */
    final void onWxDialogGoClicked(CustomDialog dialog, View v) {
        dialog.dismiss();
        HomeFragment.showCopySuccessDialog(context, new ConfirmDialog.DialogButtonListener() {
            @Override
            public void onClick(int i, View view) {
                if (!"".equals(services.getZfActivityId())) {
                    HomeFragment.openHelpActivity(context, services.getZfActivityId());
                } else {
                    HomeFragment.openDefaultHelpActivity(context);
                }
            }
        });
    }

    static final void dismissDialog(CustomDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * 跳转到邀请购买页面，按佣金比例计算总价
     */
    public void openInvitation() {
        // Nothing happens without services. The cumulative price is commission proportion times
        // price, both parsed from strings: a proportion of 0.1 and a price of 199 pass 19.9, along
        // with the member system id and the raw proportion.
        if (!CourseUtils.isEmpty(services)) {
            Double cumulativePrice = (Double.parseDouble(services.getCommissionProportion())) * (Double.parseDouble(services.getPrice()));
            startActivity(new Intent(context, InvitationFriend.class).putExtra("commdityid", services.getMemberSystemid()).putExtra("cumulativePrice", cumulativePrice).putExtra("zekou", services.getCommissionProportion()));
        }

    }

    /**
     * XListView 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        FileLogger.logDebug(tag, "课程商品----下拉刷新开始！");
        // Going back to page 1 makes the next response clear the list and both indices before
        // refilling; setLoadMoreEnabled here still compares against the previous response's
        // pageCount, and the coming response sets it again.
        pageIndex = 1;// 恢复初始加载，该参数影响加载更多时是否有更多
        setLoadMoreEnabled(true);
        // 加载优惠券
        loadCoupons();
    }

    /**
     * XListView 上拉加载更多回调
     */
    @Override
    public void onLoadMore() {
        FileLogger.logDebug(tag, "课程商品----上拉加载更多开始！");
        // 请求优惠券列表，加载更多
        pageIndex = (pageIndex + 1);
        loadCoupons();
    }

    /**
     * 设置上拉列表加载更多使能。
     * @param enable 开启
     */
    private void setLoadMoreEnabled(boolean enable) {
        // Does nothing until the picker has created couponListView. Load-more is allowed only
        // while pages remain: with pageCount 3, pageIndex 2 enables it and pageIndex 3 disables
        // it, whatever enable says.
        if ((!CourseUtils.isEmpty(couponListView)) && couponListView != null) {
            if (enable && (pageIndex < pageCount)) {
                couponListView.setPullLoadEnable(true);
            } else {
                couponListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Finish XListView 刷新动作。
     * @param isNeedDataSetChanged 是否需要刷新列表数据
     */
    private void finishLoading(boolean isNeedDataSetChanged) {
        // Stops both the pull-to-refresh and the load-more animation; onRequestSuccess calls this
        // for every response code whenever the list view exists, not only for coupon responses.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (isNeedDataSetChanged) {
            couponListView.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            if (!CourseUtils.isEmpty(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 弹出优惠券列表，供用户选择优惠券
     */
    private void showCouponPicker() {
        final TokutenCardDialog dialog = new TokutenCardDialog(this);
        dialog.show();
        // The picker starts from the confirmed index, so pressing confirm without tapping anything
        // keeps the current coupon, or clears the state when none was confirmed.
        pendingCouponIndex = selectedCouponIndex;
        TextView commitButton = dialog.findViewById(R.id.id_commit);
        //有优惠券时初始化列表数据，否则显示无优惠券界面
        boolean isHasCoupon = useBkktMode ? (!CourseUtils.isEmpty(bkktCouponList) && bkktCouponList != null) : (!CourseUtils.isEmpty(couponList) && couponList != null);
        if (isHasCoupon) {
            dialog.updateTokutenView(true);
            couponListView = dialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(this);
            // When the last page is already loaded load-more is switched off; otherwise
            // setLoadMoreEnabled still requires pageIndex to be below pageCount.
            if (pageIndex == pageCount) {
                setLoadMoreEnabled(false);
            } else {
                setLoadMoreEnabled(true);
            }
            // A new adapter is built on each opening, and once couponAdapter is non-null later
            // coupon responses no longer select a coupon automatically.
            if (useBkktMode) {
                couponAdapter = new CouponAdapter("", bkktCouponList, commodityPrice, context);
            } else {
                couponAdapter = new CouponAdapter(couponList, commodityPrice, context);
            }
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are offset by one, so position 1 is list item 0. A tap only
                    // changes pendingCouponIndex and the adapter's marks; nothing is priced until
                    // confirm.
                    pendingCouponIndex = position - 1;
                    if (useBkktMode) {
                        // 按使用门槛金额判断是否可用
                        UseableCoupon.BkktData coupon = (UseableCoupon.BkktData) couponAdapter.getItem(pendingCouponIndex);
                        // An empty need amount counts as 0. Example at price 99: a need of 100
                        // shows the toast and clears the pending index, a need of 50 selects the
                        // item, and tapping a selected item again deselects it and clears the
                        // pending index.
                        double needAmount = coupon.getNeedamount().isEmpty() ? 0 : Double.parseDouble(coupon.getNeedamount());
                        if (needAmount <= commodityPrice) {
                            if (coupon.isSelect()) {
                                couponAdapter.deselectItem(pendingCouponIndex);
                                pendingCouponIndex = -1;
                            } else {
                                couponAdapter.selectItem(pendingCouponIndex);
                            }
                        } else {
                            showShortToast("不能使用这个优惠卷");
                            pendingCouponIndex = -1;
                        }
                    } else {
                        UseableCoupon coupon = (UseableCoupon) couponAdapter.getItem(pendingCouponIndex);
                        // Outside bkkt mode the need money must parse as a number; there is no
                        // empty-string fallback on this path.
                        if (Double.parseDouble(coupon.getNeedMoney()) <= commodityPrice) {
                            if (coupon.isSelect()) {
                                couponAdapter.deselectItem(pendingCouponIndex);
                                pendingCouponIndex = -1;
                            } else {
                                couponAdapter.selectItem(pendingCouponIndex);
                            }
                        } else {
                            showShortToast("不能使用这个优惠卷");
                            pendingCouponIndex = -1;
                        }
                    }
                }
            });
        } else {
            dialog.updateTokutenView(false);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponPickerConfirm(dialog, v);
            }
        });
        // 初始化选中状态（根据已保存的选中index，不受弹窗内部状态影响）
        if ((!CourseUtils.isEmpty(couponAdapter)) && (couponAdapter.getCount() > 0)) {
            couponAdapter.selectItem(selectedCouponIndex);
        }
    }

    /**
     * Commits the picker: a pending index copies that coupon out of the adapter, converting bkkt
     * items with toUseableCoupon, shows the coupon section and reprices; no pending index clears
     * the choice and resetCouponSelection restores the full price.
     */
    final void onCouponPickerConfirm(TokutenCardDialog dialog, View v) {
        dialog.dismiss();
        if (pendingCouponIndex != -1) {
            // 提交最终选中状态
            selectedCouponIndex = pendingCouponIndex;
            if (useBkktMode) {
                selectedCoupon = toUseableCoupon((UseableCoupon.BkktData) couponAdapter.getItem(selectedCouponIndex));
            } else {
                selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedCouponIndex);
            }
            setCouponSectionVisible(true);
            applyCouponDiscount();
        } else {
            // 未选择优惠券，恢复默认显示
            selectedCouponIndex = -1;
            selectedCoupon = null;
            resetCouponSelection();
        }
    }
    // 统一设置优惠券区域可见性：
    // contentVisible=true 时显示"有优惠券"相关布局，隐藏"无优惠券"布局
    // contentVisible=false 时显示"无优惠券"布局，隐藏"有优惠券"相关布局
    private void setCouponSectionVisible(boolean contentVisible) {
        if (contentVisible) {
            if (haveTokutensLayout.getVisibility() == View.GONE) {
                haveTokutensLayout.setVisibility(View.VISIBLE);
            }
            if (useTokutenLayout.getVisibility() == View.GONE) {
                useTokutenLayout.setVisibility(View.VISIBLE);
            }
            if (noTokutensLayout.getVisibility() == View.VISIBLE) {
                noTokutensLayout.setVisibility(View.GONE);
            }
        } else {
            noTokutensLayout.setVisibility(View.VISIBLE);
            useTokutenLayout.setVisibility(View.GONE);
            haveTokutensLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a bkkt coupon onto the fields applyCouponDiscount and the payment Intent read:
     * validtime becomes the end time, needamount the need money, and price the discount value.
     */
    private UseableCoupon toUseableCoupon(UseableCoupon.BkktData couponData) {
        UseableCoupon coupon = new UseableCoupon();
            coupon.setCouponId(couponData.getCouponid());
            coupon.setTitle(couponData.getTitle());
            coupon.setStarttime(couponData.getStarttime());
        coupon.setSelect(true);
            coupon.setNeedMoney(couponData.getNeedamount());
            coupon.setEndtime(couponData.getValidtime());
            coupon.setDiscountMoney(couponData.getPrice());
        // Only "allcategorydiscount" becomes type "1", the discount coupon; "allcategoryrebate"
        // and every other type become "2", the voucher, and only those two named types get scope
        // "All".
        if ("allcategorydiscount".equals(couponData.getCoupontype())
                || "allcategoryrebate".equals(couponData.getCoupontype())) {
                coupon.setCommodityScope("All");
            } else {
                coupon.setCommodityScope("notAll");
            }
            if ("allcategorydiscount".equals(couponData.getCoupontype())) {
                coupon.setCouponType("1");
                } else {
                coupon.setCouponType("2");
                }
        return coupon;
    }

    /**
     * 根据选中的优惠券，更新界面显示
     * 优惠券为折扣券，则标题显示为  title，优惠显示为 折扣（x折的格式显示），共需支付为（原价*折扣）
     * 优惠券为代金券，则标题显示为  title，优惠显示为 代金券的金额，共需支付为（原价-代金券）
     */
    public void applyCouponDiscount() {
        if ((!CourseUtils.isEmpty(selectedCoupon)) && (selectedCoupon != null)) {
                // A coupon type other than "1" or "2" leaves every price text as it was.
                switch (selectedCoupon.getCouponType()) {
                    //折扣券
                    case "1":
                        Double rebate = Double.parseDouble(selectedCoupon.getDiscountMoney());//折扣
                        Double totalPrice = Double.parseDouble(commodity.getPrice());//总价
                        // Discount coupon example: a price of 100 and a discount value of 0.8 show
                        // a reduction of ￥20 and a total of ￥80. The label shows "8.0折": the value
                        // times 10, rounded to one decimal, so 0.7 shows "7.0折".
                        String foldWay = DateUtil.formatPrice(totalPrice - (totalPrice * rebate));
                        titleText.setText(selectedCoupon.getTitle());
                        subtractText.setText("-" + "￥" + foldWay);
                        discountText.setText(Math.round(rebate * 100) / 10.0 + "折");
                        totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice()) * rebate));
                        break;
                    //代金券
                    case "2":
                        // Vouchers are capped at the price: price 50 with a voucher of 80 shows a
                        // reduction of 50 and a total of 0, while price 100 with a voucher of 30
                        // shows 30 off and 70 to pay. The total subtracts voucherPrice after
                        // formatting, parsed back into a number.
                        String voucherPrice = DateUtil.formatPrice(Double.parseDouble(selectedCoupon.getDiscountMoney()));//优惠金额
                        if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > Double.parseDouble(commodity.getPrice())) {
                            String totalPayMoney = DateUtil.formatPrice(Double.parseDouble(commodity.getPrice()));
                            subtractText.setText("-￥" + totalPayMoney);
                            totalText.setText("￥" + DateUtil.formatPrice(0.0));
                        } else {
                            subtractText.setText("-" + "￥" + voucherPrice);
                            totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice()) - Double.parseDouble(voucherPrice)));
                        }
                        titleText.setText(selectedCoupon.getTitle());
                        discountText.setText("￥" + voucherPrice);
                        break;
                    default:
                        break;
                }
        } else {
            // With no coupon the no-coupon section and the full price are shown, but only when
            // selectedCouponIndex is -1 and couponList, the non-bkkt list, has entries; the check
            // reads couponList in either mode.
            if ((selectedCouponIndex == -1) && (couponList.size() > 0)) {
                setCouponSectionVisible(false);
                totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice())));
            }
        }
    }

    /**
     * 重置优惠券选中状态：恢复为默认显示效果
     */
    private void resetCouponSelection() {
        // Unlike setCouponSectionVisible(false), this also hides the no-coupon layout, so after a
        // cleared choice none of the three coupon layouts is visible.
        haveTokutensLayout.setVisibility(View.GONE);
        useTokutenLayout.setVisibility(View.GONE);
        noTokutensLayout.setVisibility(View.GONE);
        totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付完成，关闭当前页面
        if ((resultCode == 40055) && (requestCode == 0)) {
            ConfirmationOrdersActivity.this.setResult(resultCode);
            paymentCompleted = true;
            finish();
        }
    }

    /**
     * 获取优惠券列表数据
     */
    public void loadCoupons() {
        // Both endpoints answer under 2089, so one branch of onRequestSuccess parses them, reading
        // "list" in bkkt mode and "couponList" otherwise. The bkkt request reads the account again
        // through App.getAccount and sends isexpired 0; the other uses the account cached in
        // onCreate and sends the commodity as "id".
        if (useBkktMode) {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("isexpired", String.valueOf(0));
            params.put("commodityId", commodity.getId());
            requestData(App.baseUrl + "/coupon/getBKWCouponList", "获取合作平台优惠券", params,
                    2089);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", account.getUid());
            params.put("sessionid", account.getSessionid());
            params.put("id", commodity.getId());
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            requestData(App.baseUrl + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
        }
    }


    /**
     * 创建订单，进行支付
     */
    private void createOrder() {
        // isUnit wins over fromId: unit orders go to /order/buyAllUnit and fromId 1 or 5 goes to
        // /order/buymember, both answered under 22; every other case posts the price and commodity
        // id to /order/buycourse, answered under 1664. The coupon is not sent here; it travels
        // with the payment Intent once the order exists.
        showProgress("生成订单中……");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.market);
        // 购买单元
        if (isUnit) {
            params.put("memberSystemId", commodity.getId());
            requestData(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", params, 22);
            // 购买会员
        } else if (fromId == 1 || fromId == 5) {
            params.put("memberSystemid", commodity.getId());
            requestData(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
            // 购买课程
        } else {
            params.put("totalprice", commodity.getPrice());
            params.put("commodityid", commodity.getId());
            requestData(App.baseUrl + "/order/buycourse", "【支付】生成课程商品订单", params, 1664);
        }
    }

    /**
     * 获取公众号信息
     */
    public void loadGzhInfo() {
        // The category id is read from App's current category, which must already be set; the
        // response arrives under 337009.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        requestDataWithFlags(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, true);
    }


    /**
     * 处理服务器响应成功的信息
     */
    @Override
    protected void onRequestSuccess(JSONObject json, int whichAction) {
        super.onRequestSuccess(json, whichAction);
        // 停止刷新或加载
        if (!CourseUtils.isEmpty(couponListView) && couponListView != null) {
            finishLoading(true);
        }
        switch (whichAction) {
            //会员制课程下单
            case 22:
                // A nonzero errcode does nothing in this branch. On success the order guid and
                // commodity id go to SafePaymentActivity, plus the confirmed coupon both as its id
                // and as the whole object under "couponIds".
                if (json.optInt("errcode") == 0) {
                    orderGuid = json.optString("orderguid");
                    orderId = json.optString("orderid");
                    Intent intent = new Intent(ConfirmationOrdersActivity.this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", commodity.getId());
                    //选择了优惠券
                    if ((!CourseUtils.isEmpty(selectedCoupon)) && (selectedCoupon != null)) {
                        intent.putExtra("couponId", selectedCoupon.getCouponId());
                        intent.putExtra("couponIds", selectedCoupon);
                    }
                    startActivityForResult(intent, 0);
                }
                break;
            //课程商品下单
            case 1664:
                if (json.optInt("errcode") == 0) {
                    orderGuid = json.optString("orderguid");
                    orderId = json.optString("orderid");
                    Intent intent = new Intent(ConfirmationOrdersActivity.this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", commodity.getId());
                    // For course orders the coupon is attached only in bkkt mode; outside it this
                    // page passes no coupon to the payment screen.
                    if (useBkktMode && (!CourseUtils.isEmpty(selectedCoupon)) && (selectedCoupon != null)) {
                        intent.putExtra("couponId", selectedCoupon.getCouponId());
                        intent.putExtra("couponIds", selectedCoupon);
                    }
                    startActivityForResult(intent, 0);
                }
                break;
            // 优惠券
            case 2089:
                try {
                    if (json.optInt("errcode") == 0) {
                        JSONArray list = useBkktMode ? json.getJSONArray("list") : json.getJSONArray("couponList");
                        int count = json.optInt("count");
                        // 总数恰为每页数量的整数倍时不多算一页
                        if (count > 0 && count % pageSize == 0){
                            pageCount = count / pageSize;
                        }else {
                            pageCount = count / pageSize + 1;
                        }
                        if (pageIndex >= 1 && pageIndex < pageCount) {
                            setLoadMoreEnabled(true);
                        } else {
                            setLoadMoreEnabled(false);
                        }
                        // An empty coupon list clears the stored data, the stored coupon with its
                        // indices and its price, so no stale coupon can be sent with an order or
                        // read by the sheet.
                        if (CourseUtils.isEmpty(list) || list.length() <= 0) {
                            setCouponSectionVisible(false);

                            if (useBkktMode) {
                                bkktCouponList.clear();
                            } else {
                                couponList.clear();
                            }
                            selectedCoupon = null;
                            selectedCouponIndex = -1;
                            pendingCouponIndex = -1;
                            totalText.setText("￥" + DateUtil.formatPrice(Double.parseDouble(commodity.getPrice())));
                            if (!CourseUtils.isEmpty(couponAdapter) && couponAdapter != null) {
                                couponAdapter.clearItems();
                            }
                        } else {
                            if (1 == pageIndex) {
                                // 清空优惠券数据，重新填充
                                if (useBkktMode) {
                                    bkktCouponList.clear();
                                } else {
                                    couponList.clear();
                                }
                                // 旧列表的下标作废，已确认的 selectedCoupon 仍保留
                                selectedCouponIndex = -1;
                                pendingCouponIndex = -1;
                            }

                            // refertime holds the previous item's remaining time for the
                            // comparison below; now is taken once, so every coupon is measured
                            // against the same instant.
                            long refertime = 0l;
                            long now = System.currentTimeMillis();
                            // Each array entry is parsed by Gson from its JSON string and appended
                            // unselected, keeping the server's order.
                            for (int i = 0; i < list.length(); i++) {
                                if (useBkktMode) {
                                    UseableCoupon.BkktData couponData = new Gson().fromJson(list.getString(i), UseableCoupon.BkktData.class);
                                    couponData.setSelect(false);
                                    bkktCouponList.add(couponData);
                                } else {
                                    UseableCoupon coupon = new Gson().fromJson(list.getString(i), UseableCoupon.class);
                                    coupon.setSelect(false);
                                    couponList.add(coupon);
                                }
                            }

                            // 只在首次加载（弹窗未打开过）时自动选取；弹窗里的刷新和加载更多不改动选择，选择只在点确定时改变
                            if (couponAdapter == null && !useBkktMode) {
                                // 优先选中指定的优惠券，否则按剩余有效时长与前一张比较选取可用优惠券
                                for (int i = 0; i < couponList.size(); i++) {
                                    // A usable coupon replaces the pick when it is the first item
                                    // or expires sooner than the item just before it, not sooner
                                    // than the best so far. Example, all usable, 10, 5 and 7 days
                                    // left: item 0, then item 1 (5 < 10); item 2 fails (7 < 5), so
                                    // item 1 wins.
                                    Date endTime = DateTimeParser.parse(couponList.get(i).getEndtime());
                                    long curRefertime = endTime.getTime() - now;
                                    couponList.get(i).setSelect(false);
                                    // Without a preferred couponId only the usability and expiry
                                    // rule applies; with one, an exact id match is picked and ends
                                    // the loop, and items before it follow the same rule, so an id
                                    // not in the list falls back to that rule.
                                    if (CourseUtils.isEmpty(couponId) || couponId == null) {
                                        if ((Double.parseDouble(couponList.get(i).getNeedMoney()) <= commodityPrice) && ((i == 0 || curRefertime < refertime))) {
                                            selectedCouponIndex = i;
                                        }
                                    } else if (couponId.equals(couponList.get(i).getCouponId())) {
                                        selectedCouponIndex = i;
                                        break;
                                    } else if ((Double.parseDouble(couponList.get(i).getNeedMoney()) <= commodityPrice) && ((i == 0 || curRefertime < refertime))) {
                                        selectedCouponIndex = i;
                                    }
                                    refertime = curRefertime;
                                }
                                // The pick is marked selected in the list, confirmed as
                                // selectedCoupon and copied into pendingCouponIndex, so the picker
                                // opens on it.
                                if (selectedCouponIndex != -1) {
                                    couponList.get(selectedCouponIndex).setSelect(true);
                                    selectedCoupon = couponList.get(selectedCouponIndex);
                                    setCouponSectionVisible(true);
                                    pendingCouponIndex = selectedCouponIndex;
                                } else {
                                    selectedCoupon = null;
                                    setCouponSectionVisible(false);
                                }
                            } else if (couponAdapter == null) {
                                // The same selection over bkkt items, using validtime, needamount
                                // and couponid; here needamount must parse as a number, with no
                                // empty-string fallback, and the pick is stored through
                                // toUseableCoupon.
                                for (int i = 0; i < bkktCouponList.size(); i++) {
                                    Date endTime = DateTimeParser.parse(bkktCouponList.get(i).getValidtime());
                                    long curRefertime = endTime.getTime() - now;
                                    bkktCouponList.get(i).setSelect(false);
                                    if (CourseUtils.isEmpty(couponId) || couponId == null) {
                                        if ((Double.parseDouble(bkktCouponList.get(i).getNeedamount()) <= commodityPrice) && ((i == 0 || curRefertime < refertime))) {
                                            selectedCouponIndex = i;
                                        }
                                    } else if (couponId.equals(bkktCouponList.get(i).getCouponid())) {
                                        selectedCouponIndex = i;
                                        break;
                                    } else if ((Double.parseDouble(bkktCouponList.get(i).getNeedamount()) <= commodityPrice) && ((i == 0 || curRefertime < refertime))) {
                                        selectedCouponIndex = i;
                                    }
                                    refertime = curRefertime;
                                }
                                if (selectedCouponIndex != -1) {
                                    bkktCouponList.get(selectedCouponIndex).setSelect(true);
                                    selectedCoupon = toUseableCoupon(bkktCouponList.get(selectedCouponIndex));
                                    setCouponSectionVisible(true);
                                    pendingCouponIndex = selectedCouponIndex;
                                } else {
                                    selectedCoupon = null;
                                    setCouponSectionVisible(false);
                                }
                            }
                            // The redraw goes through handler with the same code 2089 and reaches
                            // handleMessage, which calls applyCouponDiscount; it is sent after
                            // every non-empty page, whether or not a pick was made.
                            handler.obtainMessage(2089).sendToTarget();

                        }
                    } else {
                        // A nonzero errcode shows the no-coupon section but keeps the lists and
                        // the confirmed coupon.
                        setCouponSectionVisible(false);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 获取公众号信息
            case 337009:
                // The whole response object is mapped onto AppGZHInfo and replaces any earlier
                // value.
                gzhInfo = new Gson().fromJson(json.toString(), AppGZHInfo.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(int whichAction) {
        super.onRequestFailed(whichAction);
        // On a failed coupon request, the page number goes back one step so the next load-more
        // retries the same page instead of skipping it. Page 1 is never decremented below 1.
        if (whichAction == 2089 && pageIndex > 1) {
            pageIndex--;
        }
        if (!CourseUtils.isEmpty(couponListView) && couponListView != null) {
            couponListView.stopRefresh();
            couponListView.stopLoadMore();
        }
    }

    /**
     * 服务器错误回调
     */
    @Override
    protected void onServerError(int whichAction) {
        super.onServerError(whichAction);
        // Same rollback as onRequestFailed, so a load-more page that hit a server error is asked
        // for again next time instead of being skipped.
        if (whichAction == 2089 && pageIndex > 1) {
            pageIndex--;
        }
        if (!CourseUtils.isEmpty(couponListView) && couponListView != null) {
            couponListView.stopRefresh();
            couponListView.stopLoadMore();
        }
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        // Only code 2089, sent after coupons are parsed, is handled here; it reprices the page
        // from selectedCoupon.
        switch (message.what) {
            case 2089:
                applyCouponDiscount();
                break;
            default:
                break;
        }
    }

    /**
     * 设置状态栏样式
     */
    @Override
    public void refreshLayout() {
        super.refreshLayout();
        // When dark status-bar text cannot be set, a fixed translucent status-bar color is applied
        // instead.
        if (!StatusBarUtil.setStatusBarDarkText(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

}
