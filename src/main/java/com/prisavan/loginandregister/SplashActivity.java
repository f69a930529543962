/*
 * Runs the launch screen: it first requests client settings such as the client IP, log upload and
 * API gateway flags, with a three-second fallback that continues on defaults, and then runs
 * initialize at most once. initialize reads the stored login and category data from the default
 * SharedPreferences, handles push-launch extras, requests the opening ad and checks the network. A
 * one-second delayed message then drives autoLogin, which chooses between password login, session
 * refresh or the login target. Successful paths load the user's courses, and startNextActivity
 * hands the chosen destination, course and ad data to AdvertisementOneActivity only once.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.v_2;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.shadow.lib.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import manager.AppSettingsManager;
import app.common.AppExitHelper;
import app.common.CourseUtils;
import app.common.Crypto;
import app.common.FileLogger;
import app.common.HttpUtil;
import app.common.JumpHelper;
import app.common.NetworkChecker;
import app.common.RequestParams;

public class SplashActivity extends BaseActivity {
    private boolean firstOpen = false;
    boolean isTryLogin;
    /**
     * Replaced by the parsed login response in onLoginResponse. fetchUserInfo and parseUserInfo
     * read and fill this same instance, so it must be assigned before fetchUserInfo runs.
     */
    private Account account = new Account();
    private SharedPreferences prefs;
    /**
     * Snapshot of login_state taken in initialize. It gates the in-app push jump and decides which
     * screen the offline dialog opens.
     */
    private boolean loginSuccess;
    private HomeSelectCourse mHomeSelectCourse;
    private ADMData mADMData;
    /**
     * Set by whichever comes first: the client-info response, its error callback or the 3-second
     * timeout message. This is what keeps initialize from running twice.
     */
    private boolean initDone = false;
    /**
     * Raw JSON of the last saved Account, read in initialize. autoLogin and the offline dialog
     * rebuild the account from it with Gson.
     */
    private String accountStr;
    private String categoryStr;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    autoLogin();
                    break;
                case 1:
                    startNextActivity("main", null);
                    break;
                case 2:
                    startNextActivity("login", null);
                    break;
                case 3:
                    fetchInterestCourses();
                    break;
                case 1001:
                    // If the client-info response already arrived, initDone is true and this late
                    // timeout is ignored. Otherwise initialize runs with log upload and the API
                    // gateway turned off.
                    if (!initDone) {
                        initDone = true;
                        dismissLoading();
                        App.uploadLog = false;
                        App.useApiGateway = false;
                        initialize();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Guards startNextActivity so that only the first of several racing callbacks launches the
     * next screen.
     */
    private boolean mIsGoNextStep = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shadow.sharedInstance().showWebView(this);

        Shadow.sharedInstance().showBanner(this);
        setContentView(R.layout.act_splash);

        // Everything else waits for this request or its timeout; prefs stays unset until
        // initialize runs.
        fetchClientInfo();

    }

    /**
     * 初始化
     */
    private void initialize() {
        if (MainActivity.isModuleApp()) {
            View logo = findViewById(R.id.logo);
            logo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(logo, View.VISIBLE);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loginSuccess = prefs.getBoolean("login_state", false);
        // parseJumpParam returns a non-null object whenever the activity has an intent, even one
        // with no push extras. The in-app branch below therefore depends only on isMainVisible and
        // loginSuccess.
        JumpParam jumpParam = parseJumpParam(getIntent());
        if (jumpParam != null) {
            if (MainActivity.isMainVisible && loginSuccess) {
                //推送进入app
                FileLogger.logInfo("tui", "-----推送时在App内-----\n " + jumpParam.toString());

                AppSettingsManager.getInstance().onPushInApp(context);

                // Page "100" also hands the current intent to JumpHelper; other pages pass only
                // the jump parameter saved by parseJumpParam.
                if ("100".equals(jumpParam.getPageId())) {
                    JumpHelper.getInstance().jump(context, AppSettingsManager.getInstance().getJumpParam(context), getIntent());
                } else {
                    JumpHelper.getInstance().jump(context, AppSettingsManager.getInstance().getJumpParam(context));
                }
                // The splash finishes here without running the network check or autoLogin.
                finish();
                return;
            } else if ("16".equals(jumpParam.getPageId())) {
                //推送至小程序
                FileLogger.logInfo("tui", "-----推送至小程序-----\n " + jumpParam.toString());
                AppSettingsManager.getInstance().onMiniProgramPush(context);
            }
        }
        // Written on every launch, before any of the cached values below are read.
        prefs.edit().putBoolean("float_btn_chapter_close", true).apply();
        accountStr = prefs.getString("app_account", null);
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        categoryStr = prefs.getString("App_category", null);
        isTryLogin = prefs.getBoolean("isTryLogin", false);
        prefs.edit().putBoolean("isOpenApp", true).apply();
        if (isTryLogin) {
            App.isTryLogin = true;
        }
        // Gson returns null for a null string, so when no category is cached the ad request is
        // skipped.
        mHomeSelectCourse = new Gson().fromJson(categoryStr, HomeSelectCourse.class);
        if (mHomeSelectCourse != null) {
            loadAd(mHomeSelectCourse.getCategoryId() + "");
        }
        // Must come after the prefs reads above, because autoLogin, reached through checkNetwork,
        // reads prefs and accountStr.
        checkNetwork();
        v_2.a(this);
    }

    private void fetchClientInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        showLoading(false);
        final String url = App.baseUrl + "/userInfo/getClientInfo";
        // 3秒内未取到客户端信息时按默认值继续
        handler.sendEmptyMessageDelayed(1001, 3000);
        HttpUtil.post(context, "SplashActivity", url, "获取请求ip信息", params, response -> {
            // True if the timeout or error path already ran initialize. The settings below are
            // still applied, but initialize is not repeated.
            boolean timedOut = initDone;
            initDone = true;
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("clientip")) {
                    App.clientIp = jsonObject.optString("clientip");
                }
                // Missing flags are reset to false rather than keeping earlier values.
                if (jsonObject.has("isuploadlog")) {
                    App.uploadLog = jsonObject.optBoolean("isuploadlog");
                } else {
                    App.uploadLog = false;
                }
                if (jsonObject.has("uploadlog_timespan_second")) {
                    App.getInstance().uploadLogInterval = jsonObject.optInt("uploadlog_timespan_second");
                }
                if (jsonObject.has("useapigateway")) {
                    App.useApiGateway = jsonObject.optBoolean("useapigateway");
                } else {
                    App.useApiGateway = false;
                }
                if (jsonObject.has("uploadlogurl")) {
                    App.uploadLogUrl = jsonObject.optString("uploadlogurl");
                }
                if (!timedOut) {
                    initialize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (initDone) {
                return;
            }
            initDone = true;
            dismissLoading();
            App.uploadLog = false;
            App.useApiGateway = false;
            initialize();
        });
    }

    /**
     * 解析推送内容
     */
    private JumpParam parseJumpParam(Intent intent) {
        // Built for any non-null intent, whether or not it carries push extras; only a null intent
        // yields null.
        JumpParam jumpParam = new JumpParam();

        if (intent != null) {
            String pageId = intent.getStringExtra("pageId");
            String link = intent.getStringExtra("link");
            jumpParam.setModuleId(intent.getStringExtra("moduleId"));
            jumpParam.setPageId(pageId);    //目标页面
            jumpParam.setLink(link);
            jumpParam.setMinProgramPath(intent.getStringExtra("minProgramPath"));
            jumpParam.setUseBrowser(intent.getStringExtra("useBrowser"));
            jumpParam.setNoticeId(intent.getStringExtra("noticeId")); //消息id
            jumpParam.setCommodityId(intent.getStringExtra("commodityId")); //商品id
            jumpParam.setVideoId(intent.getStringExtra("videoId")); //视频id
            jumpParam.setCourseId(intent.getStringExtra("courseId")); //课程id
            jumpParam.setCategoryId(intent.getStringExtra("categoryId")); //考试id
            jumpParam.setChannelNumber(intent.getStringExtra("channelNumber"));

            // anyPage is copied only for page "100".
            if ("100".equals(jumpParam.getPageId())) {
                String anyPage = intent.getStringExtra("anyPage");
                jumpParam.setAnyPage(anyPage);
            }

            String transmissionContent = intent.getStringExtra("transmissionContent");
            if (!TextUtils.isEmpty(transmissionContent)) {
                jumpParam.setGtPush(transmissionContent);
            }

            String id = jumpParam.getPageId();
            // Ids "1" to "7" are folded into page "1" with a fixed module id; for example, pageId
            // "2" becomes pageId "1" with moduleId "133", while other ids keep their value. The
            // parameter is saved for later jumps, and openedExternally cleared, only when an id is
            // present and is not "-1".
            if (!TextUtils.isEmpty(id) && !id.equals("-1")) {
                switch (id) {
                    case "1":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(17));
                        break;
                    case "2":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(133));
                        break;
                    case "3":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(11));
                        break;
                    case "4":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(20));
                        break;
                    case "5":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(293));
                        break;
                    case "6":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(31));
                        break;
                    case "7":
                        jumpParam.setPageId("1");
                        jumpParam.setModuleId(String.valueOf(5));
                        break;
                    default:
                        jumpParam.setPageId(id);
                        break;
                }

                App.openedExternally = false;
                AppSettingsManager.getInstance().saveJumpParam(context, jumpParam);
            }
        } else {
            jumpParam = null;
        }

        return jumpParam;
    }

    /**
     * 校验网络
     */
    private void checkNetwork() {
        // When offline, the user is asked whether to enter offline mode instead of attempting a
        // login.
        if (NetworkChecker.isConnected(getBaseContext())) {
            scheduleLoginCheck();
        } else {
            showOfflineDialog();
        }
    }

    /* 判断用户是否登陆 */
    private void scheduleLoginCheck() {
        // Waits one second on a worker thread, then posts message 0 so that autoLogin runs on the
        // UI thread through handler.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * 自动登录
     */
    protected void autoLogin() {
        // Branch order matters. Stored credentials without a session id force a password login
        // first. Otherwise a weixinlogin user, or a stored session together with account JSON, is
        // restored locally and the session refreshed. Anything else goes to the login target
        // through message 2.
        boolean loggedIn = prefs.getBoolean("login_state", false);
        boolean isWeixinlogin = prefs.getBoolean("weixinlogin", false);
        String user = prefs.getString("account_user", null);
        String pwd = prefs.getString("account_pwd", null);
        String sessionId = prefs.getString("sessionid", null);

        if (loggedIn && user != null && pwd != null && sessionId == null) {
            try {
                prefs.edit().putString("autologin", "1").commit();
                // The stored password goes through Crypto.encrypt before being sent as pwd.
                loginWithPassword(user, Crypto.encrypt(pwd, "KEY_PLACEHOLDER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loggedIn && isWeixinlogin) {
            // Without a session id, a weixinlogin user cannot be restored and is sent to the login
            // target.
            if (sessionId != null) {
                // The account is saved from the cached JSON before refreshSession, so later
                // requests that read App.getAccount see it.
                Account account = new Gson().fromJson(accountStr, Account.class);
                App.saveAccount(context, account);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("autologin", "1");
                editor.putBoolean("login_state", true);
                editor.apply();
                refreshSession(sessionId);
            } else {
                // Posting from a new thread still lands on the UI thread, because handler belongs
                // to the main looper.
                new Thread(() -> {
                    handler.sendEmptyMessage(2);
                }).start();
            }
        } else if (loggedIn && sessionId != null && accountStr != null) {
            Account account = new Gson().fromJson(accountStr, Account.class);
            App.saveAccount(context, account);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("autologin", "1");
            editor.putBoolean("login_state", true);
            editor.apply();
            refreshSession(sessionId);
        } else {
            new Thread(() -> {
                handler.sendEmptyMessage(2);
            }).start();
        }
    }

    /**
     * 登录
     *
     * @param user 传过来的原文
     * @param pwd  加密后的密码
     */
    private void loginWithPassword(String user, String pwd) {
        Map<String, String> params = new HashMap<>(16);
        params.put("market", App.market);
        params.put("user", user);
        params.put("pwd", pwd);
        params.put("from", "androidapp");
        // Common request parameters are merged last, so they override any same-named keys put
        // above.
        params.putAll(RequestParams.getCommonParams(this));

        showLoading(false);

        // On a network failure, the loader is dismissed and the error shown on the UI thread.
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/applogin", "【登录_注册】app密码登录", params, response -> onLoginResponse(response), error -> runOnUiThread(() -> {
            dismissLoading();
            showNetworkError();
        }));
    }

    /**
     * 处理登录结果
     */
    private void onLoginResponse(String result) {
        dismissLoading();
        try {
            JSONObject object = new JSONObject(result);
            // errcode 0 means success, and the whole response object is then mapped onto Account.
            if (object.getInt("errcode") == 0) {
                account = new Gson().fromJson(object.toString(), Account.class);
                App.saveAccount(context, account);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("login_state", true);
                //获取用户个人资料
                fetchUserInfo();
                editor.putString("autologin", "1");
                editor.putString("sessionid", account.getSessionid());
                editor.apply();
                fetchInterestCourses();
            } else {
                String msg = object.optString("errmsg");
                com.prisavan.view.CustomToast toast =
                        com.prisavan.view.CustomToast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                // Any other errcode shows errmsg and falls back to the login target.
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取个人资料
     */
    public void fetchUserInfo() {
        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.market);

        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料", params, response -> parseUserInfo(response), error -> runOnUiThread(() -> {
            dismissLoading();
            showNetworkError();
        }));
    }


    /**
     * Switches to the UI thread. Only errcode 0 updates the profile fields, and the account is
     * then saved again so App holds the nickname, icon, level, valid days and addresses.
     */
    private void parseUserInfo(String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                String nickname = "";
                String sex = "";
                String icon = "";
                String level = "";
                String valiDay = "";
                String address = "";
                String newAddress = "";
                try {
                    JSONObject object = new JSONObject(response);
                    code = object.optInt("errcode") + "";
                    if ("0".equals(code)) {
                        object = object.optJSONObject("userInfo");
                        nickname = object.optString("nickName");
                        sex = object.optString("sex");
                        icon = object.optString("icon");
                        level = object.optString("level", "");
                        valiDay = object.optString("validay", "");
                        address = object.optString("address", "");
                        newAddress = object.optString("newAddress", "");
                        account.setNickname(nickname);
                        account.setSex(sex);
                        account.setIcon(icon);
                        account.setLevel(level);
                        account.setValiday(valiDay);
                        account.setAddress(address);
                        account.setNewAddress(newAddress);
                        App.saveAccount(context, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 刷新会话有效期
     */
    public void refreshSession(String sessionId) {
        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");

        // A failed request offers offline mode rather than the login screen.
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期", params, response -> onRefreshSessionResponse(response), error -> showOfflineDialog());
    }

    private void onRefreshSessionResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Success moves on to the course fetch; any other errcode sends the user to the login
            // target.
            if (object.optInt("errcode") == 0) {
                FileLogger.logInfo("启动页", "刷新会话有效期成功");
                fetchInterestCourses();
            }else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used both when no network is found and when the session refresh fails. Confirm restores the
     * cached account and category and opens MainActivity with offlineTag, or opens
     * ChooseLoginModeActivity when there was no earlier login. Cancel closes every activity and
     * exits.
     */
    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(getString(R.string.app_alert), "是否进入离线模式",
                        getString(R.string.app_confirm),
                        (dialog, v) -> {
                            if (loginSuccess) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("offlineTag", true);
                                Account account = new Gson().fromJson(accountStr, Account.class);
                                mHomeSelectCourse = new Gson().fromJson(categoryStr, HomeSelectCourse.class);
                                App.saveAccount(context, account);
                                App.getInstance().currentCategory = mHomeSelectCourse;
                                // currentCourse is set only when the cached category has at least
                                // one course, taking the first.
                                if (mHomeSelectCourse != null && !CourseUtils.isEmpty(mHomeSelectCourse.getCourseList())) {
                                    App.getInstance().currentCourse = mHomeSelectCourse.getCourseList().get(0);
                                }
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, getString(R.string.app_cancel), (dialog, v) -> {
                            App.finishAllActivities();
                            AppExitHelper.exit();
                        });
            }
        });
    }

    /**
     * App首页接口（第四步）
     * 获取课程列表
     */
    private void fetchInterestCourses() {
        // With the single id "1016", the exam's courses are loaded through SelectSubjectActivity
        // with baseHandler passed in. A HomeSelectCourse arriving as message 1824 is then handled
        // in handleMessage3.
        String categoryDefault = "1016";
        if (!categoryDefault.contains(",")) {
            SelectSubjectActivity.fetchCoursesByExamId(context, baseHandler, categoryDefault);
            return;
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.market);

        showLoading(false);
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目", params, response -> onInterestCoursesResponse(response), error -> runOnUiThread(() -> {
            dismissLoading();
            showNetworkError();
        }));
    }

    private void onInterestCoursesResponse(String result) {
        dismissLoading();
        boolean needSelect = false;
        try {
            JSONObject object = new JSONObject(result);
            if (object.optInt("errcode") == 0) {
                // The top-level response is mapped first. Then the fields under interestExam
                // overwrite it: the title, the category id, and each courseList entry parsed one
                // by one.
                HomeSelectCourse homeSelectCourse = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                JSONObject jsonObject = object.optJSONObject("interestExam");
                if (jsonObject != null && homeSelectCourse != null) {
                    homeSelectCourse.setExamTitle(jsonObject.optString("examTitle"));
                    homeSelectCourse.setCategoryId(jsonObject.optInt("categoryId"));
                    JSONArray jsonArray = jsonObject.optJSONArray("courseList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            courseList.add(new Gson().fromJson(jsonArray.optString(i), HomeSelectCourse.CourseListBean.class));
                        }
                        homeSelectCourse.setCourseList(courseList);
                    }
                }
                // The merged result is cached as App_category, the same key that initialize and
                // the offline dialog read.
                prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();

                String categoryDefault = "1016";
                // needSelect becomes true only when categoryDefault lists several comma-separated
                // ids and the returned categoryId is not among them. With the single id "1016"
                // this check is skipped, and the target depends only on whether the course list is
                // empty.
                if (categoryDefault.contains(",")) {
                    String categoryId = homeSelectCourse.getCategoryId() + "";
                    needSelect = true;
                    for (String s : categoryDefault.split(",")) {
                        if (s.equals(categoryId)) {
                            needSelect = false;
                            break;
                        }
                    }
                }
                if (!needSelect) {
                    if (CourseUtils.isEmpty(homeSelectCourse.getCourseList())) { //当所选考试没有科目时，重新选择考试及科目
                        startNextActivity("selectExamin", null);
                    } else {
                        startNextActivity("main", homeSelectCourse);
                    }
                } else {
                    startNextActivity("selectExamin", null);
                }
                // Also closes the splash through App. startNextActivity finishes it too, but
                // returns early if another path has already launched a screen.
                App.finishActivity(SplashActivity.class);
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleMessage3(Message msg) {
        // Message 1824 carries the chosen HomeSelectCourse. It is cached under App_category like
        // the server result and opens the main target; other codes go to BaseActivity.
        if (msg.what == 1824) {
            if (msg.obj != null) {
                HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                startNextActivity("main", homeSelectCourse);
            }
        } else {
            super.handleMessage3(msg);
        }

    }

    /***
     * 加载广告图
     * @param categoryId 考试分类id
     */

    private void loadAd(String categoryId) {
        // The course id comes from the per-user preference file "user_" plus uid when a
        // default_course is stored there. Failing that, it is the first course of the cached
        // category, and otherwise it stays empty.
        String defaultCourse = getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE)
                .getString("default_course", "");
        String id = "";
        if (!TextUtils.isEmpty(defaultCourse)) {
            id = new Gson().fromJson(defaultCourse, HomeSelectCourse.CourseListBean.class).getId();
        } else if (mHomeSelectCourse != null
                && mHomeSelectCourse.getCourseList() != null
                && mHomeSelectCourse.getCourseList().size() > 0) {
            id = mHomeSelectCourse.getCourseList().get(0).getId();
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "openBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        params.put("courseid", id);

        showLoading(false);

        // Failures only dismiss the loader, and mADMData then stays null.
        HttpUtil.post(context, "SplashActivity", App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> onAdResponse(response), error -> dismissLoading());
    }

    /**
     * 主页启动广告响应
     */
    private void onAdResponse(String result) {
        dismissLoading();
        try {
            JSONObject object = new JSONObject(result);
            if (object.optInt("errcode") == 0) {
                // Kept until startNextActivity runs. If the ad reply has not arrived by then, the
                // next screen gets a null banner.
                mADMData = new Gson().fromJson(result, ADMData.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void startNextActivity(String redirectActivity, HomeSelectCourse homeSelectCourse) {
        // Later calls are ignored, so the first of the racing paths wins: handler messages 1 or 2,
        // the course response or handleMessage3.
        if (mIsGoNextStep)
            return;
        mIsGoNextStep = true;
        // Every target goes through AdvertisementOneActivity, and act names the real destination:
        // "main", "login" or "selectExamin".
        Intent intent = new Intent(context, AdvertisementOneActivity.class);
        intent.putExtra("act", redirectActivity);
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", homeSelectCourse);
        }
        // When MainActivity.isClassroomApp() is true, no banner extra is added.
        if (!MainActivity.isClassroomApp()) {
            intent.putExtra("banner", mADMData);
        }
        startActivity(intent);
        finish();
    }

}
