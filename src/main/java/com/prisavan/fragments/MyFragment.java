/*
 * Drives the account tab of the main screen. It shows the signed-in user's profile, routes each
 * menu tap to another screen, and keeps three count badges current: unsigned agreements, orders
 * and unread notices. Once the hosting activity exists, the fragment fires three server requests.
 * Each reply reaches parseResponse under its action id, is stored in a field, and is relayed
 * through the UI handler as a different message id to handleUiMessage, which draws the badge.
 * Screens opened for a result send a request code back to onActivityResult, which reloads only the
 * matching count. A service-center dialog can place a phone call after a runtime permission check.
 */
package com.prisavan.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CollectedLessonsActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.InvoiceApplyActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.view.CircleNetworkImage;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;

import org.json.JSONObject;

import app.common.BannerVisibilityHelper;
import app.common.DateUtil;
import app.common.FileLogger;
import app.common.LoginNavigator;

/**
 * Every menu tap in onClick follows one pattern: guests go to the login flow, offline mode shows a
 * toast, and anyone else gets the target screen. The headmaster, cache and service-center entries
 * differ from that pattern.
 */
public class MyFragment extends BaseFragmentNew implements View.OnClickListener {

    private RelativeLayout collectionCourseLayout;
    private RelativeLayout setUpLayout;
    private RelativeLayout headPortraitLayout;
    private RelativeLayout headmasterLayout;
    private RelativeLayout serviceCenterLayout;

    private RelativeLayout loginLayout;
    private RelativeLayout infoLayout;
    private ImageView sexImage;
    private TextView nicknameText;
    private TextView usernameText;
    private TextView unsignedNumberText;
    private TextView orderNotBuyText;
    private RelativeLayout myNoticesLayout;
    private TextView unreadNoticeText;
    /**
     * Unread notice total from the "unRead" reply field. It is 0 until the first reply arrives,
     * and it is part of the sum in updateMainBadge.
     */
    private int unreadNoticeCount;
    private LinearLayout walletLayout;
    private LinearLayout orderLayout;
    private LinearLayout couponLayout;
    private LinearLayout extensionLayout;
    /**
     * Default shared preferences. Holds the last resolved categoryId so that loadUnreadNotices can
     * fall back on it later when no course is selected.
     */
    private SharedPreferences preferences;

    /**
     * Shared by every branch of onClick and overwritten on each tap. It holds no state that lasts
     * between taps.
     */
    private Intent launchIntent;
    private CircleNetworkImage headPortrait;
    private RelativeLayout vipCourseLayout;
    View rootView;
    /**
     * Agreement state filter sent as "state" by loadAgreement. Nothing in this class changes it.
     */
    private String agreementState = "2";
    private FrameLayout extensionFrame;
    private TextView myCourseText;
    private TextView myCacheText;
    private TextView learningReportText;
    private TextView mistitledCollectionText;
    private RelativeLayout myAgreementLayout;
    private int unsignedAgreementCount;
    /**
     * Empty until onCreateView finds a course. It is sent as the notice masterId and, outside the
     * classroom build, as the agreement categoryId.
     */
    private String categoryId = "";
    /**
     * Order total from the "total" reply field, shown on the order badge.
     */
    private int orderNum;
    /**
     * Host activity captured in onCreateView. It supplies the home course, the current course for
     * the headmaster screen, and the alert dialog used when permission is missing.
     */
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view gets no layout params from the container.
        rootView = inflater.inflate(R.layout.my_fragment_layout, null, false);
        bindViews(rootView);
        mainActivity = (MainActivity) getActivity();
        // The app-wide current course wins. The main activity's home course is used only when the
        // app holds none.
        if (App.getInstance().currentCourse != null) {
            categoryId = String.valueOf(App.getInstance().currentCourse.getCategoryId());
        } else if (mainActivity != null && mainActivity.homeSelectCourse != null) {
            categoryId = String.valueOf(mainActivity.homeSelectCourse.getCategoryId());
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is saved only when non-empty, so a missing course never overwrites a
        // previously saved category.
        if (!TextUtils.isEmpty(categoryId)) {
            preferences.edit().putString("categoryId", categoryId).apply();
        }
        // Records an analytics event each time the view is created.
        GrowingIO.getInstance().track("MyCenter_Open");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The three requests run here because they need the host activity's session and the
        // fragment's context. Replies can arrive in any order, since each one updates only its own
        // badge.
        super.onActivityCreated(savedInstanceState);
        loadAgreement();
        loadOrders();
        loadUnreadNotices();
    }

    // 通知
    public void loadUnreadNotices() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // Fallback chain: the field is used first, then the saved preference, then "10". For
        // example, if no course was ever selected and nothing was saved, masterId is sent as "10".
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = preferences.getString("categoryId", "10");
        }
        params.put("masterId", categoryId);
        postRequest(App.baseUrl + "/notice/getUnreadNum", "【通知】通知获取未读数量", params, 1537);
    }

    // 获取订单列表
    private void loadOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryid", "1016");
        params.put("state", "0");
        postRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    /**
     * Requests only the first page of agreements. Only the reply's "val.total" is used, under
     * action 65539, to set the unsigned-agreement badge.
     */
    private void loadAgreement() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUserInfo(getActivity()).getSessionid());
        params.put("uid", App.getUserInfo(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(1));
        // The classroom app sends no categoryId; every other build sends the one taken in
        // onCreateView from the selected course or the main activity's home course.
        if (!MainActivity.isClassroomApp()) {
            params.put("categoryId", "" + categoryId);
        }
        params.put("state", agreementState);
        params.put("market", App.market);
        // The two trailing false flags are options of the base request helper. Their effect is
        // defined there.
        postRequestWithOptions(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, 65539, false, false);
    }

    /**
     * Runs on every onResume as well as at creation. It looks views up again, reattaches listeners
     * and re-reads the stored user info, so profile edits made in other screens show on return.
     */
    private void bindViews(View view) {
        setUpLayout = view.findViewById(R.id.set_up_rl);
        setUpLayout.setOnClickListener(this);
        collectionCourseLayout = view.findViewById(R.id.collection_course_rl);
        collectionCourseLayout.setOnClickListener(this);
        // 按分类隐藏
        switch ("1016") {
            case "1218":
            case "1230":
                view.findViewById(R.id.about_my_ll).setVisibility(View.GONE);
                break;
        }
        extensionFrame = view.findViewById(R.id.extension_fl);
        // 条件判断 是否隐藏推广区域
        if (BannerVisibilityHelper.shouldHide(0)) {
            extensionFrame.setVisibility(View.GONE);
        }
        serviceCenterLayout = view.findViewById(R.id.service_center_rl);
        serviceCenterLayout.setOnClickListener(this);
        infoLayout = view.findViewById(R.id.info_rl);
        loginLayout = view.findViewById(R.id.login_or_regist_rl);
        sexImage = view.findViewById(R.id.sex_iv);
        nicknameText = view.findViewById(R.id.nickname_tv);
        usernameText = view.findViewById(R.id.username_tv);
        unsignedNumberText = view.findViewById(R.id.not_signe_number);
        headPortrait = view.findViewById(R.id.head_portrait_cnwi);
        headPortraitLayout = view.findViewById(R.id.head_portrait_rl);
        headPortraitLayout.setOnClickListener(this);

        vipCourseLayout = view.findViewById(R.id.VIPCourse);
        if ("1414".equals("1016")) {
            vipCourseLayout.setVisibility(View.GONE);
        }
        vipCourseLayout.setOnClickListener(this);

        // A session id means signed in, so the profile block is shown and the login prompt hidden.
        // Without one the reverse applies. In guest mode neither block's visibility is touched
        // here.
        if (!App.guestMode) {
            if (App.getUserInfo(context).getSessionid() != null) {
                if ("1".equals(App.getUserInfo(context).getSex())) {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                usernameText.setText(App.getUserInfo(context).getUsername());
                // The nickname is shown as is unless it equals the username and DateUtil reports
                // it maskable. Then it is masked with 4 as the mask argument, so a username-like
                // value is not shown in full.
                if (!TextUtils.isEmpty(App.getUserInfo(context).getNickname())) {
                    if (!App.getUserInfo(context).getUsername().equals(App.getUserInfo(context).getNickname()) || !DateUtil.isMaskable(App.getUserInfo(context).getNickname())) {
                        nicknameText.setText(App.getUserInfo(context).getNickname());
                    } else {
                        nicknameText.setText(DateUtil.mask(App.getUserInfo(context).getNickname(), 4));
                    }
                } else {
                    // An empty nickname is replaced in the stored user info by the username, which
                    // is then shown masked. Later passes take the nickname branch.
                    App.getUserInfo(context).setNickname(App.getUserInfo(context).getUsername());
                    nicknameText.setText(DateUtil.mask(App.getUserInfo(context).getNickname(), 4));
                }
                TextView vipTextView = view.findViewById(R.id.id_user_vip);
                vipTextView.setOnClickListener(this);
                // Any missing or empty level hides the membership label. Levels "1", "2" and "3"
                // map to the three named tiers, and any other non-empty value gets the
                // ordinary-user label.
                if (App.getUserInfo(context) == null || App.getUserInfo(context).getLevel() == null ||
                        App.getUserInfo(context).getLevel().isEmpty()) {
                    vipTextView.setVisibility(View.GONE);
                } else {
                    vipTextView.setVisibility(View.VISIBLE);
                    if ("1".equals(App.getUserInfo(context).getLevel())) {
                        vipTextView.setText("白金会员");
                    } else if ("2".equals(App.getUserInfo(context).getLevel())) {
                        vipTextView.setText("高级会员");
                    } else if ("3".equals(App.getUserInfo(context).getLevel())) {
                        vipTextView.setText("黑卡会员");
                    } else {
                        vipTextView.setText("普通用户");
                    }
                }
                infoLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                headPortrait.setImageUrl(App.getUserInfo(context).getIcon(), App.imageLoader);
            } else {
                infoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Guests see a fixed guest label and the default avatar, with the membership label
            // hidden.
            nicknameText.setText("游客");
            headPortrait.setDefaultImageResId(R.mipmap.default_icon);
            view.findViewById(R.id.id_user_vip).setVisibility(View.GONE);
        }

        // 校长
        headmasterLayout = view.findViewById(R.id.headmaster_tv);
        headmasterLayout.setOnClickListener(this);
        myCourseText = view.findViewById(R.id.my_course_tv);
        myCourseText.setOnClickListener(this);
        myCacheText = view.findViewById(R.id.my_cache_tv);
        myCacheText.setOnClickListener(this);
        // Same fixed-category rule as above, here hiding the My Courses entry.
        switch ("1016") {
            case "1218":
            case "1230":
                myCourseText.setVisibility(View.GONE);
                break;
        }
        // Compares two fixed package-name strings to decide whether My Courses is hidden.
        if ("com.cloudquestionbank_abuilding".equals("com.bkclassroom")) {
            myCourseText.setVisibility(View.GONE);
        }
        learningReportText = view.findViewById(R.id.learing_report_tv);
        learningReportText.setOnClickListener(this);
        mistitledCollectionText = view.findViewById(R.id.mistitled_collection_tv);
        mistitledCollectionText.setOnClickListener(this);

        walletLayout = view.findViewById(R.id.wallet_ll);
        walletLayout.setOnClickListener(this);
        myNoticesLayout = view.findViewById(R.id.my_notices_iv);
        myNoticesLayout.setOnClickListener(this);
        orderLayout = view.findViewById(R.id.order_ll);
        orderLayout.setOnClickListener(this);
        myAgreementLayout = view.findViewById(R.id.my_agreement_rl);
        myAgreementLayout.setOnClickListener(this);
        orderNotBuyText = view.findViewById(R.id.order_notbuy_num);
        unreadNoticeText = view.findViewById(R.id.not_notice_number);

        // Coupon and promotion entries take the same guest and offline checks in onClick as the
        // other account entries.
        couponLayout = view.findViewById(R.id.coupon_ll);
        extensionLayout = view.findViewById(R.id.extension_ll);
        extensionLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        view.findViewById(R.id.my_vip).setOnClickListener(this);
        view.findViewById(R.id.id_apply_invoice).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView was kept from onCreateView, so rebinding reuses the same view tree and only
        // refreshes its contents and listeners.
        bindViews(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_up_rl:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.collection_course_rl:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), CollectedLessonsActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;

            // The service-center entry is the only one open to guests and offline users. It goes
            // straight to the call dialog.
            case R.id.service_center_rl:
                showCallDialog();
                break;
            // The headmaster entry skips the guest check. It reads the course id from the main
            // activity's currentCourseBean, so that bean must be set before the tap.
            case R.id.headmaster_tv:
                if (App.offlineMode) {
                    showToast("离线模式暂不支持");
                    return;
                }
                launchIntent = new Intent(getActivity(), HeadmasterActivity.class);
                launchIntent.putExtra("coursid", mainActivity.currentCourseBean.getId());
                startActivity(launchIntent);
                break;
            case R.id.VIPCourse:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), VIPCoursesActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.head_portrait_rl:
            case R.id.id_user_vip:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.wallet_ll:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.my_notices_iv:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), NoticeActivity.class);
                    // The request codes 1281, 3 and 2 used for notices, orders and agreements are
                    // the ones onActivityResult matches to reload that count.
                    startActivityForResult(launchIntent, 1281);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.order_ll:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivityForResult(launchIntent, 3);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.my_agreement_rl:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyAgreementActivity.class);
                    startActivityForResult(launchIntent, 2);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.coupon_ll:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.extension_ll:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), PromotionCenterActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.my_course_tv:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyCourseActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            // 我的缓存
            case R.id.my_cache_tv:
                // The cache screen has no offline check, so it stays reachable without a network.
                if (!App.guestMode) {
                    launchIntent = new Intent(getActivity(), MyCacheActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.learing_report_tv:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), LearningReportActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.mistitled_collection_tv:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            // 发票申请
            case R.id.id_apply_invoice:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), InvoiceApplyActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
            // 我的会员
            case R.id.my_vip:
                if (!App.guestMode) {
                    if (App.offlineMode) {
                        showToast("离线模式暂不支持");
                        return;
                    }
                    launchIntent = new Intent(getActivity(), MyVIPCourseActivity.class);
                    startActivity(launchIntent);
                } else {
                    LoginNavigator.toLogin(context);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code is, so even a back press from the opened screen
        // refreshes its badge. Other request codes are ignored.
        switch (requestCode) {
            case 1281:
                loadUnreadNotices();
                break;
            case 2:
                loadAgreement();
                break;
            case 3:
                loadOrders();
                break;
        }
    }

    @Override
    protected void handleRequestError(int actionId, int errcode, String errmsg) {
        // Notice-count errors show a toast and are logged only when the code is 40002. Other codes
        // for that action are dropped without passing to the base class. Agreement errors are only
        // logged. All other actions, orders included, go to the base handler.
        switch (actionId) {
            case 1537:
                if (errcode == 40002) {
                    showToastById(R.string.unknown_error);
                    FileLogger.logError(logTag, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode + " errmsg:" +
                            errmsg);
                }
                break;
            case 65539:
                FileLogger.logError(logTag, "----ACTIONID_MYSIGNE ----errcode: " + errcode + " errmsg:" +
                        errmsg);
                break;
            default:
                super.handleRequestError(actionId, errcode, errmsg);
                break;
        }
    }

    @Override
    protected void parseResponse(JSONObject json, int actionID) throws Exception {
        // The base class parses the reply first. This switch then only pulls out the counts.
        super.parseResponse(json, actionID);
        switch (actionID) {
            case 1537:
                // getInt throws when "unRead" or the order "total" is absent. The agreement reply
                // instead uses optInt, which gives 0 when "total" is missing.
                unreadNoticeCount = json.getInt("unRead");
                // The UI message ids differ from the action ids: notices 1537 become 1281, orders
                // 1 become 769, and agreements 65539 become 1. handleUiMessage must use the same
                // mapping.
                handler.sendEmptyMessage(1281);
                break;
            case 1:
                orderNum = json.getInt("total");
                handler.sendEmptyMessage(769);
                break;
            case 65539:
                unsignedAgreementCount = json.getJSONObject("val").optInt("total");
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // The bottom-bar badge is recomputed on every message, before the switch. A count whose
        // reply has not arrived yet still counts as 0 in the sum.
        updateMainBadge();
        switch (msg.what) {
            case 1:
                showBadge(unsignedNumberText, unsignedAgreementCount);
                break;
            case 769: // 订单
                showBadge(orderNotBuyText, orderNum);
                break;
            case 1281: // 通知
                showBadge(unreadNoticeText, unreadNoticeCount);
                break;
        }
    }

    /**
     * Shows the count only when it is positive and the fragment is attached, because getResources
     * needs an attached fragment. For example, 5 shows "5" on the main red background, 150 shows
     * "99+" on the other background, and 0 or a negative value hides the view.
     */
    public void showBadge(TextView view, int badgeNum) {
        if (badgeNum > 0 && isAdded()) {
            view.setVisibility(View.VISIBLE);
            if (badgeNum > 99) {
                view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background,
                        null));
                view.setText("99+");
            } else {
                view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main,
                        null));
                view.setText(String.valueOf(badgeNum));
            }

        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The tab badge shows when the sum of the three counts is above zero. For example, 0 orders, 3
     * notices and 0 agreements gives 3, so it shows. The adapter is a static field of
     * MainActivity.
     */
    public void updateMainBadge() {
        if (mainActivity != null && MainActivity.mainBarAdapter != null) {
            MainActivity.mainBarAdapter.setBadgeVisible((orderNum + unreadNoticeCount + unsignedAgreementCount) > 0);
        }
    }

    private void showCallDialog() {
        //创建对话框
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A window feature must be requested before content is set, which is why this comes before
        // setContentView further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除window背景
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
        window.setAttributes(p);
        v.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 6.0版本判断权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the permission is missing, checkPermission starts the system request
                    // and returns false. The settings dialog is then shown at once while that
                    // request is still pending.
                    if (checkPermission(Manifest.permission.CALL_PHONE, 10111)) {
                        //调用打电话功能
                        callPhone("4000000000");
                    } else {
                        showPermissionSettingsDialog();
                    }
                } else {
                    callPhone("4000000000");
                }

                // The dialog closes after a dial tap whether a call was placed or not.
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * ACTION_CALL dials with no confirmation screen and needs the CALL_PHONE permission. Before
     * API 23 that permission is granted at install, so the dial handler calls this without a
     * runtime check there.
     */
    public void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Returns true only if the permission is already held. Otherwise it asks through the
     * fragment's requestPermissions, so the answer arrives in this fragment's
     * onRequestPermissionsResult under the given request code, and returns false.
     */
    public boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        switch (requestCode) {
            // 10111 is the request code the dial button passes to checkPermission. When the
            // permission is granted, the call is placed from here instead.
            case 10111:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if ((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    //未开启权限
                    showPermissionSettingsDialog();
                } else {
                    callPhone("4000000000");
                }
                break;
        }
    }

    /**
     * The positive button opens this app's system details page so the user can grant the
     * permission by hand. The negative button calls closeDialog. Both buttons rely on mainActivity
     * being set.
     */
    private void showPermissionSettingsDialog() {
        mainActivity.showAlertDialog("温馨提示", "获取通话权限失败,\n请前往设置！", "去设置", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
            startActivity(intent);
        }, "取 消", (dialog, which) -> closeDialog());
    }
}
