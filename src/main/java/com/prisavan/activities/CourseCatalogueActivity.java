/*
 * Shows one course product: it fetches the product detail, then the user's access rights, and uses
 * both to fill the header, the buy, collect and consult buttons, and three tabbed fragments.
 * onCreate starts the chain with fetchCommodityDetail, and onResponse routes each reply by its
 * request code. A detail reply whose errcode is 0 and errmsg is "ok" triggers checkUserPower, and
 * only that reply builds checkUserData, binds the views and creates the fragments. Returning from
 * the order screen with result code 40055 sets refreshPending and repeats the chain, so the
 * fragments are rebuilt with fresh data. Click handling covers the tabs, collecting, sharing to
 * WeChat, downloading, resuming study and customer-service chat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.CommodityData;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.common.BannerVisibilityHelper;
import app.common.ImageSaver;
import app.common.LoginNavigator;
import app.common.NetworkChecker;
import app.common.StatusBarUtil;
import app.dialog.CustomDialog;

/**
 * 课程目录
 */
public class CourseCatalogueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Product id read from the launching Intent's "commodityId" extra and sent as "id" when the
     * detail is requested.
     */
    private String commodityId;
    /**
     * Parsed detail reply; it stays null until the first detail response arrives, and every later
     * step (rights check, binding, fragments, clicks) reads from it.
     */
    private CommodityData commodity;
    private LinearLayout buttonLayout;
    private TextView purchaseButton; // 购买按钮
    private TextView continueButton; // 继续学习
    private RelativeLayout purchasedLayout; // 学习进度
    private CheckBox collectCheckBox; // 收藏按钮
    private ImageView shareButton; // 分享按钮
    private TextView priceText; // 最终售价
    private TextView courseTitleText; // 课程名称
    private TextView originalPriceText; // 原价
    private TextView peopleText; // 多少人购买
    private TextView tipText; // 学习进度条提示语
    /**
     * Request codes passed to sendRequest and handed back as `what`, so onResponse can tell which
     * call a reply belongs to.
     */
    private static final int URL_COMMODITYDETAILS = 101;
    private static final int UPDATE_COLLECTA = 102;
    private static final int DELETE_COLLECTA = 103;
    private static final int REQUEST_CHECKUSERPOWER = 38184;
    private NetworkImageView coverImage; // 封面
    private TextView titleText; // 标题
    private ImageView downloadButton; // 下载按钮
    private TextView consultButton; // 咨询按钮
    private RelativeLayout handoutLayout; // 讲义
    private RelativeLayout catalogLayout; // 目录
    private RelativeLayout teacherLayout; // 老师
    private TextView handoutTab; // 讲义
    private TextView catalogTab; // 目录
    private TextView teacherTab; // 老师
    private View handoutIndicator; // 左边view
    private View catalogIndicator; // 中间view
    private View teacherIndicator; // 右边view
    private TextView tryView; // 试听
    private ClassScheduleCardFragment scheduleFragment;
    private CourseIntroductionFragment introductionFragment;
    private IntroductionTeachersFragment teachersFragment;
    private FragmentManager transactionManager;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The three content fragments in tab order; showTab indexes this array, so it must keep the
     * order schedule, introduction, teachers.
     */
    private Fragment[] fragments;
    /**
     * Built from the rights-check reply plus the product's banxing value; it is passed to every
     * fragment and read by bindCourseData.
     */
    private CheckUserData checkUserData;
    private Intent intent;
    /**
     * Set only in onActivityResult, so the next setupFragments replaces the existing fragments
     * instead of skipping creation; it is cleared as soon as it is read.
     */
    private boolean refreshPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        // The id must be read before loadData, because the detail request sends it.
        commodityId = getIntent().getStringExtra("commodityId");
        fragmentManager = getSupportFragmentManager();
        // Views must be bound first; the responses that fill them can only arrive after loadData
        // sends its request.
        initViews();
        loadData();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // 状态栏设置
        if (!StatusBarUtil.setDarkMode(this, true)) {
            // Fallback status-bar color, applied only when dark mode could not be set.
            StatusBarUtil.setColor(this, Color.parseColor("#55000000"));
        }
    }

    private void loadData() {
        // Only the detail request starts here; the rights check waits for a detail reply because
        // it needs the course id.
        fetchCommodityDetail();
    }

    private void initViews() {
        consultButton = findViewById(R.id.zixun_tv);
        consultButton.setOnClickListener(this);
        purchasedLayout = findViewById(R.id.purchased_rl);
        buttonLayout = findViewById(R.id.id_ll_one);
        shareButton = findViewById(R.id.id_share);
        shareButton.setOnClickListener(this);
        // Whether the share icon shows depends only on what BannerVisibilityHelper.shouldHide(0)
        // returns.
        if (BannerVisibilityHelper.shouldHide(0)) {
            shareButton.setVisibility(View.GONE);
        }
        purchaseButton = findViewById(R.id.id_to_buy);
        purchaseButton.setOnClickListener(this);

        collectCheckBox = findViewById(R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);

        titleText = findViewById(R.id.id_title);

        downloadButton = findViewById(R.id.id_down);
        downloadButton.setOnClickListener(this);

        coverImage = findViewById(R.id.id_tv);
        coverImage.setOnClickListener(this);
        priceText = findViewById(R.id.id_tv_money);
        courseTitleText = findViewById(R.id.coursetitle_tv);
        originalPriceText = findViewById(R.id.id_original_price);
        // Strike-through paint flag so the original price reads as crossed out next to the selling
        // price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        handoutLayout = findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = findViewById(R.id.teacher_rl);
        teacherLayout.setOnClickListener(this);

        handoutTab = findViewById(R.id.handout_tv);
        catalogTab = findViewById(R.id.catalog_tv);
        teacherTab = findViewById(R.id.teacher_tv);
        handoutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);
        teacherIndicator = findViewById(R.id.teacher_v);

        peopleText = findViewById(R.id.id_tv_people);
        continueButton = findViewById(R.id.play_contiune_tv);
        continueButton.setOnClickListener(this);
        tipText = findViewById(R.id.id_tv_tip);
        tryView = findViewById(R.id.try_tv);

    }

    /**
     * Builds the three fragments once, or rebuilds them after a purchase refresh; it is reached
     * only from the rights-check response, so commodity and checkUserData are already set.
     */
    private void setupFragments() {
        if (refreshPending) {
            // The flag is cleared before the null check, so a refresh that finds no fragments uses
            // up the request without rebuilding anything.
            refreshPending = false;
            // 移除所有Fragment
            if (scheduleFragment == null || introductionFragment == null || teachersFragment == null) {
                return;
            }
            fragmentTransaction.remove(scheduleFragment);
            fragmentTransaction.remove(introductionFragment);
            fragmentTransaction.remove(teachersFragment);

            // 重新添加Fragment
            scheduleFragment = new ClassScheduleCardFragment();
            // Fresh instances are needed because their arguments Bundle carries the newly fetched
            // commodity and checkUserData.
            introductionFragment = new CourseIntroductionFragment();
            teachersFragment = new IntroductionTeachersFragment();

            // 传递数据
            Bundle data = new Bundle();
            // The same Bundle is shared by all three fragments, and each reads both objects from
            // it.
            data.putSerializable("commodityData", commodity);
            data.putSerializable("checkUserData", checkUserData);
            scheduleFragment.setArguments(data);
            introductionFragment.setArguments(data);
            teachersFragment.setArguments(data);

            // 使用fragments数组存储刚才添加的Fragment
            fragments = new Fragment[]{scheduleFragment, introductionFragment, teachersFragment};
            transactionManager = getSupportFragmentManager();

            // 开启事务
            fragmentTransaction = transactionManager.beginTransaction();
            // replace on catalog_fl takes out the fragments now in that container before adding
            // the new schedule fragment, so old and new instances never stack; each fragment call
            // is also passed to VdsAgent.
            VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.catalog_fl, scheduleFragment, fragmentTransaction.replace(R.id.catalog_fl, scheduleFragment));
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.catalog_fl, introductionFragment, fragmentTransaction.add(R.id.catalog_fl, introductionFragment));
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.catalog_fl, teachersFragment, fragmentTransaction.add(R.id.catalog_fl, teachersFragment));
            // After a rebuild the schedule fragment (index 0) is shown and the other two are
            // hidden, whichever tab was last selected.
            FragmentTransaction shown = fragmentTransaction.show(scheduleFragment);
            VdsAgent.onFragmentShow(fragmentTransaction, scheduleFragment, shown);
            shown.hide(introductionFragment).hide(teachersFragment);
            // commitAllowingStateLoss lets the commit succeed even if the activity state has
            // already been saved, since network replies can arrive at any time.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // 初始化各Fragment,设置数据
            if (scheduleFragment == null || introductionFragment == null || teachersFragment == null) {
                // Runs only on the first build, when no fragment exists yet; once all three are
                // set, a later call without refreshPending does nothing.
                scheduleFragment = new ClassScheduleCardFragment();
                introductionFragment = new CourseIntroductionFragment();
                teachersFragment = new IntroductionTeachersFragment();

                // 传递数据
                Bundle data = new Bundle();
                data.putSerializable("commodityData", commodity);
                data.putSerializable("checkUserData", checkUserData);
                scheduleFragment.setArguments(data);
                introductionFragment.setArguments(data);
                teachersFragment.setArguments(data);

                // 使用fragments数组存储刚才添加的Fragment
                fragments = new Fragment[]{scheduleFragment, introductionFragment, teachersFragment};
                transactionManager = getSupportFragmentManager();

                // 开启事务
                fragmentTransaction = transactionManager.beginTransaction();
                // All three are added to the same container and stay there; tabs switch between
                // them by show and hide, not by replacing.
                VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.catalog_fl, scheduleFragment, fragmentTransaction.add(R.id.catalog_fl, scheduleFragment));
                VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.catalog_fl, introductionFragment, fragmentTransaction.add(R.id.catalog_fl, introductionFragment));
                VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.catalog_fl, teachersFragment, fragmentTransaction.add(R.id.catalog_fl, teachersFragment));
                FragmentTransaction shown = fragmentTransaction.show(scheduleFragment);
                VdsAgent.onFragmentShow(fragmentTransaction, scheduleFragment, shown);
                shown.hide(introductionFragment).hide(teachersFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 切换顶部的讲义、目录和老师；详情与权限尚未返回（或加载失败）时还没有 Fragment 可切换
     */
    private void showTab(int position) {
        // Tab taps can happen before both replies arrive; with no array yet the tap changes only
        // the tab styling.
        if (fragments == null) {
            return;
        }
        // A new transaction is begun on every switch and stored in the shared field that
        // setupFragments also uses.
        fragmentTransaction = transactionManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Example: position 1 shows fragments[1], the introduction, and hides fragments[0] and
        // fragments[2]; a position outside 0 to 2 hides all three.
        for (int i = 0; i < fragments.length; i++) {
            if (position == i) {
                VdsAgent.onFragmentShow(fragmentTransaction, fragments[position], fragmentTransaction.show(fragments[position]));
            } else {
                fragmentTransaction.hide(fragments[i]);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void bindCourseData() {
        // 含课程模块且未购买时展示试听按钮
        for (int i = 0; i < commodity.getModuleList().size(); i++) {
            // The trial view appears when the product is not bought (studyState "0") and at least
            // one module's type is "课程"; the loop stops at the first match.
            if (commodity.getModuleList().get(i).getType().equals("课程") && "0".equals(commodity.getStudyState())) {
                tryView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tryView, View.VISIBLE);
                break;
            }
        }
        // A studyState other than "0" is treated as bought: purchase, collect and consult are all
        // hidden.
        if ("0".equals(commodity.getStudyState())) { // 未购买
            if (checkUserData.getState() != null) {
                if (checkUserData.getPowerBanXing() != null && checkUserData.getSelectBanXing() != null) {
                    if (checkUserData.getPowerBanXing().equals(checkUserData.getSelectBanXing())) {
                        // The buy button is hidden only when state is present, both banxing values
                        // are non-null and equal, and state is "4" or "5"; for example equal
                        // banxing with state "3", or a null state, leaves it visible.
                        if (checkUserData.getState().equals("4") || checkUserData.getState().equals("5")) {
                            purchaseButton.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(purchaseButton, View.GONE);
                            collectCheckBox.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(collectCheckBox, View.GONE);
                            consultButton.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(consultButton, View.GONE);
                        } else {
                            purchaseButton.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(purchaseButton, View.VISIBLE);
                        }
                    } else {
                        purchaseButton.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(purchaseButton, View.VISIBLE);
                    }
                } else {
                    purchaseButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(purchaseButton, View.VISIBLE);
                }
            } else {
                purchaseButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(purchaseButton, View.VISIBLE);
            }
        } else { // 已购买
            purchaseButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(purchaseButton, View.GONE);
            collectCheckBox.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(collectCheckBox, View.GONE);
            consultButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(consultButton, View.GONE);
        }
        // 是否存在有学习进度条
        if (commodity.getRecentVodStudy().getVideoid() != null) {
            // The progress row depends on the recent-study record having a video id;
            // getRecentVodStudy() is expected to return an object here and in the title check
            // below.
            purchasedLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(purchasedLayout, View.VISIBLE);
        } else {
            purchasedLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(purchasedLayout, View.GONE);
        }
        // In guest mode the checkbox keeps its layout default, because guests cannot collect
        // anyway (the click handler sends them to login).
        if (!App.guestMode) {
            if (commodity.getIsCollect() == 0) {
                collectCheckBox.setChecked(false);
            } else {
                collectCheckBox.setChecked(true);
            }
        }
        // Course name and title are joined with no separator, and the same text goes to both the
        // header and the course-title views.
        titleText.setText(commodity.getCoursename() + commodity.getTitle());
        coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
        priceText.setText(commodity.getPrice());
        courseTitleText.setText(commodity.getCoursename() + commodity.getTitle());
        originalPriceText.setText(commodity.getCostprice());
        // A missing study title hides the progress row, even when the video-id check above has
        // just shown it.
        if (commodity.getRecentVodStudy().getTitle() != null) {
            tipText.setText("上次学到“" + commodity.getRecentVodStudy().getTitle() + "”");
        } else {
            purchasedLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(purchasedLayout, View.GONE);
        }
        peopleText.setText(commodity.getBuynumber());
    }

    /**
     * 需要购买弹框提示
     */
    @Override
    public void showNeedBuyDialog(String message) {
        // Inflated with a null parent, so the view gets no layout parameters until CustomDialog
        // hosts it.
        final View dialogView = View.inflate(context, R.layout.dialog_need_buy, null);
        TextView messageText = dialogView.findViewById(R.id.id_message);
        messageText.setText(message);
        // The two zero arguments are passed through to CustomDialog unchanged.
        final CustomDialog dialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
        dialog.show();
        VdsAgent.showDialog(dialog);
        // 取消
        dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        // 确定
        dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            // The confirm button only reports the click to VdsAgent; it neither dismisses the
            // dialog nor starts any action.
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // This transaction records no operations in any branch; it is only committed at the end of
        // the method.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.play_contiune_tv:
                // 播放记录
                if (NetworkChecker.isConnected(CourseCatalogueActivity.this)) {
                    // Resumes playback from the recent-study record, passing its module and video
                    // id along with the course id and the whole product.
                    intent = PlayCourseScheduleActivityNew.createIntent(context);
                    intent.putExtra("model", commodity.getRecentVodStudy().getModule());
                    intent.putExtra("courseid", commodity.getCourseid()); //课程id
                    intent.putExtra("isClass", 0);
                    intent.putExtra("kpid", commodity.getRecentVodStudy().getVideoid());
                    intent.putExtra("commodityData", commodity);
                    startActivity(intent);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.id_to_buy:
                // 立即报名
                if (NetworkChecker.isConnected(CourseCatalogueActivity.this)) {
                    intent = new Intent(CourseCatalogueActivity.this, ConfirmationOrdersActivity.class);
                    intent.putExtra("commodityData", commodity);
                    //是从选课模块过去的
                    intent.putExtra("fromid", 6);
                    // Request code 0 is what onActivityResult checks for, together with result
                    // code 40055, to trigger the refresh.
                    startActivityForResult(intent, 0);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.collection_cb:
                // 收藏
                if (NetworkChecker.isConnected(CourseCatalogueActivity.this)) {
                    if (!App.guestMode) {
                        // A CheckBox toggles before its click listener runs, so isChecked is the
                        // new state: checked sends the collect request, unchecked sends the
                        // removal.
                        if (collectCheckBox.isChecked()) {
                            addCollection();
                        } else {
                            removeCollection();
                        }
                    } else {
                        // Guests are unchecked again so the box does not look collected, then
                        // taken to the login screen.
                        collectCheckBox.setChecked(false);
                        LoginNavigator.toLogin(context);
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.id_share:
                // 分享
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Runs 100 ms after the click on a Handler made on the calling thread; the
                        // bundled share image is decoded from resources.
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.mipmap.share_wx, null);
                        // Empty title and content make shareWebpage send an image, and the saved
                        // file path is used as that image's path; scene 0 sends it to a chat, and
                        // icon 0 is not used for image shares.
                        shareWebpage(0, ImageSaver.saveBitmap(bitmap, "/SignShare.png"), "", "", 0);
                    }
                }, 100);
                break;
            case R.id.id_down:
                // 下载
                showNeedBuyDialog("该课程报名后才可下载~~");
                break;
            case R.id.zixun_tv:
                // 客服咨询
                if (NetworkChecker.isConnected(CourseCatalogueActivity.this)) {
                    // The user id doubles as the chat SDK token and as the entryChat identifier,
                    // so each user gets the same conversation identity every time.
                    String user_token = App.getUser(this.context).getUid();
                    // 用户信息
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("sdk_token", user_token);
                    info.put("nick_name", (App.getUser(this.context).getNickname()));// 用户昵称
                    info.put("cellphone", App.getUser(this.context).getUsername());
                    info.put("description", "用户");// 备注信息
                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    // The application context is passed so the chat screen does not hold a
                    // reference to this activity.
                    UdeskSDKManager.getInstance().entryChat(getApplicationContext(), builder.build(), user_token);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.handout_rl:
                // 讲义
                handoutTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                // Each tab tap colors the chosen label, shows only its indicator, and resets the
                // other two; each visibility change is also reported to VdsAgent.
                handoutIndicator.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(handoutIndicator, View.VISIBLE);
                catalogTab.setTextColor(getResources().getColor(R.color.g333333));
                catalogIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(catalogIndicator, View.GONE);
                teacherTab.setTextColor(getResources().getColor(R.color.g333333));
                teacherIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(teacherIndicator, View.GONE);
                // The handout tab shows fragments[0], the schedule fragment; the catalog and
                // teacher tabs map to indexes 1 and 2.
                showTab(0);
                break;
            case R.id.catalog_rl:
                // 目录
                handoutTab.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(handoutIndicator, View.GONE);
                catalogTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                catalogIndicator.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(catalogIndicator, View.VISIBLE);
                teacherTab.setTextColor(getResources().getColor(R.color.g333333));
                teacherIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(teacherIndicator, View.GONE);
                showTab(1);
                break;
            case R.id.teacher_rl:
                // 老师
                handoutTab.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(handoutIndicator, View.GONE);
                catalogTab.setTextColor(getResources().getColor(R.color.g333333));
                catalogIndicator.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(catalogIndicator, View.GONE);
                teacherTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                teacherIndicator.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(teacherIndicator, View.VISIBLE);
                showTab(2);
                break;
        }
        // The empty transaction from the top of the method is committed for every click, including
        // ids without a case.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 分享到微信
     *
     * @param scene     0微信好友 1微信朋友圈
     * @param url       网页地址，标题和内容都为空时为本地图片路径
     * @param title     标题
     * @param content   内容
     * @param iconResId 缩略图资源id，0时使用默认图标
     */
    public void shareWebpage(int scene, String url, String title, String content, int iconResId) {
        // Without WeChat installed the user gets a long toast and nothing is sent.
        if (!isWeChatInstalled()) {
            CustomToast toast = CustomToast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {  // 分享图片
            // Image mode: with both title and content empty, url is read as a local file path by
            // setImageMedia.
            msg = new WXMediaMessage();
            setImageMedia(msg, url);
        } else {                                            // 分享网页
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // 默认分享图标
            if (iconResId == 0) {
                // Webpage mode: the thumbnail defaults to the app icon when iconResId is 0;
                // otherwise the given resource is decoded.
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                // The bitmap is recycled only after setThumbImage has used it, so the message does
                // not need the bitmap afterwards.
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), iconResId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        // Title and description are set in both modes, so image shares carry the same (empty)
        // strings they were given.
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string, so two
        // sends in the same millisecond would share it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 maps to a chat session; any other value, such as 1, posts to the timeline.
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    // 设置微信分享图片
    private void setImageMedia(WXMediaMessage msg, String path) {
        // decodeFile closes the file, and gives null when it is missing or could not be saved (null path)
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // On a failed decode the message keeps no media object, and shareWebpage still sends it.
        if (bmp == null) {
            return;
        }
        // The full bitmap goes into the image object and a 150 by 150 scaled copy becomes the
        // thumbnail; both are taken before bmp is recycled.
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 150, 150, true));
        bmp.recycle();
    }

    // 判断是否已安装微信应用
    private boolean isWeChatInstalled() {
        // A fresh API instance is created and registered with wxAppId for each check, separate
        // from the wxApi that sends requests.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxAppId);
        return api.isWXAppInstalled();
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        // Collect and uncollect send the same four parameters and differ only in endpoint and
        // request code.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("commodityid", commodity.getId());
        // 分类ID
        map.put("categoryId", App.getInstance().currentCategory.getCategoryId() + "");
        // The reply only shows a toast on success; the checkbox is left as the user set it
        // whatever the reply.
        sendRequest(App.baseUrl + "/commodity/commodityCollect", "【选课】收藏商品", map, UPDATE_COLLECTA);
    }

    /**
     * 取消收藏
     */
    private void removeCollection() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("commodityid", commodity.getId());
        // 分类ID
        map.put("categoryId", App.getInstance().currentCategory.getCategoryId() + "");
        // Sent with DELETE_COLLECTA so its success toast says the collection was removed.
        sendRequest(App.baseUrl + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", map, DELETE_COLLECTA);
    }

    /**
     * 检测用户权限
     */
    public void checkUserPower() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        // The course id comes from the fetched product, so this can only run after a successful
        // detail reply.
        map.put("courseid", commodity.getCourseid());
        map.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        // Its reply is the one that triggers bindCourseData and setupFragments.
        sendRequest(App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", map, REQUEST_CHECKUSERPOWER);
    }

    /**
     * 获取商品详情
     */
    public void fetchCommodityDetail() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid is sent with the product id so the reply can include per-user fields such as
        // studyState, isCollect and recentVodStudy.
        map.put("id", commodityId);
        map.put("uid", App.getUser(context).getUid());
        sendRequest(App.baseUrl + "/commodity/commoditydetail", "【选课】获取课程商品详情", map, URL_COMMODITYDETAILS);
    }

    @Override
    protected void onNoContent(int what) {
        // An empty reply for any request closes the dialog and finishes the activity when its
        // button is tapped.
        showMessageDialog("该课程未有相关内容！", new ConfirmDialog.DialogButtonListener() {
            @Override
            public void onClick(int which, View view) {
                CourseCatalogueActivity.this.closeDialog();
                CourseCatalogueActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResponse(String response, int what) throws Exception {
        // The base class sees every reply first, before the switch routes it by request code.
        super.onResponse(response, what);
        switch (what) {
            case URL_COMMODITYDETAILS:
                JSONObject result = new JSONObject(response);
                // The JSONObject round trip only checks that the reply parses as a JSON object;
                // Gson then maps the text to CommodityData.
                commodity = new Gson().fromJson(result.toString(), CommodityData.class);
                // errcode is kept as a string and parsed, so a non-numeric value throws out of
                // onResponse; any failed check leaves the screen unbound with no rights request.
                if (commodity != null && Integer.parseInt(commodity.getErrcode()) == 0 && commodity.getErrmsg().equals("ok")) {
                    checkUserPower();
                }
                break;
            case UPDATE_COLLECTA: {
                // {"errcode":0,"errmsg":"ok","errdesc":""}
                JSONObject result2 = new JSONObject(response);
                if (result2 != null && result2.getInt("errcode") == 0 && result2.getString("errmsg").equals("ok")) {
                    CustomToast toast = CustomToast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                break;
            }
            case DELETE_COLLECTA: {
                // {"errcode":0,"errmsg":"ok","errdesc":""}
                JSONObject result3 = new JSONObject(response);
                if (result3 != null && result3.getInt("errcode") == 0 && result3.getString("errmsg").equals("ok")) {
                    CustomToast toast = CustomToast.makeText(context, "取消成功", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                break;
            }
            case REQUEST_CHECKUSERPOWER:
                JSONObject json = new JSONObject(response);
                // A new object per reply, so stale rights from an earlier check are never kept;
                // keys missing from the reply leave their fields unset.
                checkUserData = new CheckUserData();
                if (json.has("state")) {
                    checkUserData.setState(json.optString("state"));
                }
                if (json.has("id")) {
                    checkUserData.setId(json.optString("id"));
                }
                if (json.has("CXMark")) {
                    checkUserData.setCXMark(json.optString("CXMark"));
                }
                if (json.has("banxing")) {
                    checkUserData.setPowerBanXing(json.optString("banxing"));
                }
                // The product's own banxing is stored beside the user's granted banxing so
                // bindCourseData can compare them.
                checkUserData.setSelectBanXing(commodity.getBanxing());
                // 渲染数据
                bindCourseData();
                // Binding runs before the fragments are built, and both need commodity and
                // checkUserData to be set.
                setupFragments();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the order screen started with request code 0 and finishing with 40055 triggers a
        // reload; refreshPending makes the rebuilt fragments replace the old ones.
        if (resultCode == 40055 && requestCode == 0) {
            refreshPending = true;
            fetchCommodityDetail();
        }
    }
}
