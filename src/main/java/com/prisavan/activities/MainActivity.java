/*
 * Runs the app's main screen: a bottom tab bar built from a list of tab entries, and one content
 * frame whose fragment is swapped by tab type. On creation it either enters offline mode and shows
 * tab 6, or gets the selected exam category from the launching intent, from a cached JSON
 * preference, or from a handler message after a fetch. It then hands that category to
 * selectCourseAndTab, which builds the tab list, picks the tab and the current course, and calls
 * showFragment. Much state is shared through static fields here and on App, above all
 * App.pendingTab, which onResume, onNewIntent, checkClassAvailability and showFragment read or
 * reset to -1. Side requests fetch the red-dot flag, class availability and a modal advertisement.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.FreeCollarFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.shadow.lib.Shadow;
import com.tencent.bugly.beta.Beta;

import app.course.MainBarAdapter;
import app.common.AppExitHelper;
import app.common.CourseUtils;
import app.common.FileLogger;
import app.common.HttpUtil;
import app.common.JumpHelper;
import app.common.NetworkChecker;
import app.dialog.AdvertisementDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import manager.AppSettingsManager;

import client.ClientBootstrap;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static boolean showSplash = true;
    public static boolean isDialogEnabled = true;
    /**
     * Set true in onResume and false in onDestroy; onPause leaves it alone, so it stays true while
     * the activity is paused.
     */
    public static boolean isMainVisible = false;
    public static int pendingTabTag = 0;
    public static int pendingCourseTag = 0;
    /**
     * Static, so every instance shares it; setupTabBar replaces it each time the bar is rebuilt,
     * and it is null until the first build, which is why fetchRedDotState and showFragment check
     * it before use.
     */
    public static MainBarAdapter mainBarAdapter;
    /* 是否允许用流量播放视频；用户在流量提醒中选择播放后为 1 */
    public static boolean allowMobileData = false;
    public static int mobileDataPlayMode = 0;

    /**
     * Assigned in bindViews; menuLayout is hidden when tab 3 is shown and made visible again by
     * onBackPressed and onNewIntent.
     */
    public static LinearLayout offlineLayout, menuLayout;
    /**
     * Per-user preferences file named "user_" plus the uid; it holds the saved default course as
     * JSON under "default_course".
     */
    private SharedPreferences userPrefs;
    /**
     * The fixed bar views now marked selected; they start null, and setTabSelected clears them
     * before selecting the next set.
     */
    private LinearLayout selectedBarLayout;
    private ImageView selectedBarIcon;
    private TextView selectedBarText;
    private FrameLayout contentFrame;
    /**
     * Filled from homeSelectCourse in selectCourseAndTab and used there to pick the current course
     * by id.
     */
    private List<HomeSelectCourse.CourseListBean> courseList;
    /**
     * Starts as the saved default course and may be null when none is saved; selectCourseAndTab
     * overwrites it from the category's course list, preferring the saved course when its id is in
     * that list, and tab 1 passes it to its fragment.
     */
    public HomeSelectCourse.CourseListBean currentCourseBean;
    public static int screenWidthPx, screenHeightPx;// 像素
    public static int screenDensityDpi;// 像素点密度
    public static float screenDensity;// 密度
    /**
     * Derived in onCreate as pixels divided by density and truncated, e.g. 1080 px at density 2.75
     * gives 392 dp.
     */
    public static int screenWidthDp, screenHeightDp;
    public HomeFragment homeFragment;
    public ModuleHomeFragment1 moduleHomeFragment;
    public LiveFragmentNew liveFragment;
    public FreeCollarFragment freeCollarFragment;
    private FeaturedCourseFragment featuredCourseFragment;
    /**
     * Static and replaced with a new instance each time tab 2 (classFragment) or tab 5
     * (myClassFragment) is shown.
     */
    public static ClassFragment classFragment;
    public static MyClassFragment myClassFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    private MyFragment myFragment;
    public SharedPreferences defaultPrefs;
    private MineFragment mineFragment;
    public HomeSelectCourse homeSelectCourse;
    private LinearLayout homeBarLayout;
    private LinearLayout myBarLayout;
    private RecyclerView mainBarRecycler;     //存放底部bar的recyclerview
    /**
     * Tab requested by the launching intent under "tag", defaulting to 2.
     */
    public int initialTag;
    /**
     * True while tab 3 is shown; onBackPressed then returns to the previous tab instead of running
     * the exit logic.
     */
    private boolean isFreeBarShown;
    private int lastTabIndex = Integer.MIN_VALUE;
    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime = 0;
    /**
     * -1 means nothing is parked; loadHomeCourse parks the requested tab here when no cached
     * category exists, and handleMessage consumes and resets it.
     */
    private int pendingTabType = -1;
    private boolean isOfflineMode = false;
    /**
     * Set from the new intent's "courseId" in onNewIntent; only handleMessage passes it on to
     * selectCourseAndTab.
     */
    private String pendingCourseId;
    /**
     * Set in onCreate and cleared only once showAdDialog actually builds an ad, so each
     * selectCourseAndTab run requests the ad again until then.
     */
    private boolean needsAdCheck = false;
    // 底部MainBar顺序
    public List<MainBarList> mainBarList = new ArrayList<>();
    private boolean hasRedDot = false;  //标示主考试是否有红点
    /**
     * Counts reloads made because the tab list was null; it is never reset, so at most two reloads
     * happen per activity instance.
     */
    private int retryCount = 0;  //重试次数

    /**
     * Reads screen metrics and the saved default course, then branches on "offlineTag". Offline
     * mode binds views, shows the offline banner and opens tab 6 with the category and course
     * cached on App. Online mode registers with App and either uses the intent's category or loads
     * one through loadHomeCourse. bindViews must run before showFragment or selectHomeCourse,
     * because both touch the bar views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shadow shadow = Shadow.sharedInstance();
        shadow.showWebView(this);
        shadow.showBanner(this);

        GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
        setContentView(R.layout.com_main_layout);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidthPx = displayMetrics.widthPixels;
        screenHeightPx = displayMetrics.heightPixels;
        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // Example: a 1080 by 2340 px screen at density 3.0 gives 360 by 780 dp.
        screenWidthDp = (int) (screenWidthPx / screenDensity);
        screenHeightDp = (int) (screenHeightPx / screenDensity);

        //拿取保存在本地的默认课程
        userPrefs = getSharedPreferences("user_" + App.getUser(context).getUid(),
                Context.MODE_PRIVATE);
        String savedCourseJson = userPrefs.getString("default_course", "");
        Gson gson = new Gson();
        currentCourseBean = gson.fromJson(savedCourseJson, HomeSelectCourse.CourseListBean.class);

        Intent intent = getIntent();
        // Only the "showtag" extra below decides the first tab here.
        initialTag = intent.getIntExtra("tag", 2);
        needsAdCheck = true;
        // App.offlineMode is written in the same step, so the rest of the app sees the same flag.
        isOfflineMode = App.offlineMode = intent.getBooleanExtra("offlineTag", false);
        // Defaults to 1, which selectCourseAndTab turns into the type of the first bar entry.
        int showTag = intent.getIntExtra("showtag", 1);
        if (isOfflineMode) {
            bindViews();
            offlineLayout.setVisibility(View.VISIBLE);
            homeSelectCourse = App.getInstance().currentCategory;
            if (currentCourseBean == null) currentCourseBean = App.getInstance().currentCourse; // no saved course: the splash's
            // Because isOfflineMode is true, showFragment also marks the fixed mine bar views
            // selected.
            showFragment(6);
        } else {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
            bindViews();
            App.getInstance().onMainCreate();
            if (App.extraInitEnabled) {
                App.getInstance().initExtra();
            }
            // Registers this instance with App; onDestroy releases it again.
            App.getInstance().setMainActivity(this);
            // The intent's category is used only if it has courses and a non-empty tab list;
            // otherwise a reload makes sure the bar has entries.
            if (null != homeSelectCourse && !CourseUtils.isEmpty(homeSelectCourse.getCourseList()) && !homeSelectCourse.isEmptyBarList()) {
                selectHomeCourse(showTag);
            } else {
                loadHomeCourse(showTag);
            }

            // The binding request is sent once per online onCreate, only when App enables it.
            if (App.getInstance().gioBindingEnabled) {
                addGioBinding();
            }
        }
        ClientBootstrap.getInstance().init(context);
    }

    /**
     * Reached when the running activity gets a new intent. It shows the bar again, takes the new
     * category and course id, and reloads through loadHomeCourse, which replaces homeSelectCourse
     * with the cached or fetched category. A pending App.pendingTab of 9528 overrides "showtag".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        int showTag = intent.getIntExtra("showtag", 1);
        menuLayout.setVisibility(View.VISIBLE);
        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
        pendingCourseId = intent.getStringExtra("courseId");
        if (App.pendingTab == 9528) {
            showTag = 9528;
        }
        loadHomeCourse(showTag);
    }

    /**
     * Clears the visibility flag, detaches this instance from App and removes the download
     * listener registered elsewhere.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isMainVisible = false;
        App.getInstance().onMainDestroy();
        App.getInstance().releaseMainActivity();
        Beta.unregisterDownloadListener();
    }

    /**
     * 获取顶部选择的课程
     *
     * @param tag 要显示的模块
     */
    public void loadHomeCourse(final int tag) {
        //考试id是否为多个
        if (!"1016".contains(",")) {
            //取缓存里的数据
            String categoryJson = PreferenceManager.getDefaultSharedPreferences(context).getString("App_category", null);
            // A cached category, stored under App_category by handleMessage, is used at once.
            // Otherwise the tag is parked in pendingTabType and the fetch is given this activity's
            // handler; handleMessage then caches the received category and consumes the parked
            // tab.
            if (!TextUtils.isEmpty(categoryJson)) {
                homeSelectCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                selectHomeCourse(tag);
            } else {
                pendingTabType = tag;
                SelectSubjectActivity.fetchCoursesByExamId(context, handler, "1016");
            }

            return;
        }
        // The network path sends session, uid and market; the loading indicator shown here is
        // hidden in both the success and the error callback.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        showLoading(false);
        HttpUtil.request(context, requestHandler, App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A non-zero errcode leaves the current category untouched and shows
                            // nothing to the user.
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0) {
                                JSONObject examObj = obj.optJSONObject("interestExam");
                                homeSelectCourse = new Gson().fromJson(examObj.toString(),
                                        HomeSelectCourse.class);
                                homeSelectCourse.setIsShowUnit(obj.optInt("isShowUnit"));
                                JSONArray mainBarListArray = obj.optJSONArray("appTabbarList");
                                // Only a non-empty appTabbarList replaces mainBarList; otherwise
                                // the previous entries remain and the category keeps whatever tab
                                // list Gson parsed from interestExam.
                                if (mainBarListArray != null
                                        && mainBarListArray.length() > 0) {
                                    mainBarList.clear();
                                    for (int i = 0; i < mainBarListArray.length(); i++) {
                                        MainBarList list = new Gson().fromJson(
                                                mainBarListArray.opt(i).toString(),
                                                MainBarList.class);
                                        mainBarList.add(list);
                                    }
                                    homeSelectCourse.setAppTabbarList(mainBarList);
                                }
                                // If several ids are configured, a category outside that list
                                // sends the user to an exam picker and the main screen is not
                                // built.
                                if ("1016".contains(",")) {
                                    String category_id = String.valueOf(homeSelectCourse.getCategoryId());
                                    boolean is_have_category = false;
                                    for (String str : "1016".split(",")) {
                                        if (str.equals(category_id)) {
                                            is_have_category = true;
                                            break;
                                        }
                                    }
                                    if (!is_have_category&&"1016".contains(",")) {
                                        Intent intent = new Intent(context, SelectExaminActivity.class);
                                        Intent go = new Intent(context, SelectExaminTwoActivity.class);
                                        startActivity("com.bkquestionbank".equals("com.cloudquestionbank_abuilding") ? go : intent);
                                        return;
                                    }
                                }
                                // Posted rather than called directly, so selectHomeCourse runs as
                                // its own message on the handler's thread after this callback
                                // returns.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectHomeCourse(tag);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 首页根据是否是班级判断class接口
     */
    public void checkClassAvailability(final String categoryId) {
        // If the server reports isShow "1", the course parked in App.pendingClassCourse is
        // submitted as the only selection for categoryId and then cleared; with nothing parked,
        // App.pendingTab is reset and nothing else happens. Any other isShow value offers a
        // customer-service chat and resets pendingTab. A reply without isShow, or with a non-zero
        // errcode, leaves pendingTab at 9527, so onResume asks again.
        Map<String, String> params = new HashMap<String, String>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        showLoading(false);
        HttpUtil.request(context, requestHandler, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0 && obj.has("isShow")) {
                                if (obj.optString("isShow").equals("1")) {
                                    List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
                                    if (App.pendingClassCourse != null) {
                                        courseList.add(App.pendingClassCourse);
                                    } else {
                                        App.pendingTab = -1;
                                        return;
                                    }
                                    SelectSubjectActivity.submitCourseSelection(context, courseList, categoryId, 0,-2);
                                    App.pendingClassCourse = null;
                                } else {
                                    showConfirmDialog(null, "暂无班级学习功能模块，如有疑问请联系客服",
                                            "联系客服", new ConfirmDialog.DialogButtonListener() {

                                                @Override
                                                public void onClick(int mark, View view) {
                                                    // The chat opens only with a network connection; the
                                                    // uid serves as both the SDK token and the chat
                                                    // account, with nickname and username as profile
                                                    // details.
                                                    if (NetworkChecker.isConnected(MainActivity.this)) {

                                                        //定义唯一用户身份标识
                                                        String account = App.getUser(context).getUid();
                                                        Map<String, String> info = new HashMap<String, String>();
                                                        info.put("sdk_token", account);
                                                        info.put("nick_name", App.getUser(context).getNickname());
                                                        info.put("cellphone", App.getUser(context).getUsername());
                                                        info.put("description", "用户");
                                                        UdeskConfig.Builder builder = new UdeskConfig.Builder();


                                                        builder.setdefaultUserInfo(info);

                                                        UdeskSDKManager.getInstance().entryChat(context, builder.build(), account);

                                                    } else {
                                                        hideLoading();
                                                        showToast(R.string.network_error);
                                                    }
                                                }
                                            }, "我知道了", new ConfirmDialog.DialogButtonListener() {

                                                @Override
                                                public void onClick(int mark, View view) {
                                                    hideLoading();
                                                }
                                            });
                                    // Reset as soon as the dialog is shown, not when it is
                                    // answered, so onResume does not repeat the check.
                                    App.pendingTab = -1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 获取该考试是否有红点
     */
    public void fetchRedDotState(String categoryId, String type) {
        // Calls the same endpoint as checkClassAvailability, adding type, uid and session, and
        // reads only redDot. "1" turns the dot on; any other value or a missing key turns it off.
        // A non-zero errcode keeps the previous flag. The result goes to whichever bar adapter is
        // current.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        params.put("type", type);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        showLoading(false);
        HttpUtil.request(context, requestHandler, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0) {
                                if (obj.has("redDot")) {
                                    if ("1".equals(obj.optString("redDot"))) {
                                        hasRedDot = true;
                                    } else {
                                        hasRedDot = false;
                                    }
                                } else {
                                    hasRedDot = false;
                                }
                                if (mainBarAdapter != null) mainBarAdapter.setRedDot(hasRedDot);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * Rebuilds the bottom bar as a grid with one column per entry, so all tabs share one row, and
     * gives it a fresh adapter that starts on the given type. It then asks for the red-dot state
     * of the current category with type "8". Tapping an unselected tab shows its fragment by type;
     * tapping the selected tab scrolls that fragment's home_scrollview to the top.
     */
    public void setupTabBar(int positionOfMainBar, final boolean isShow, final boolean isShowMe) {
        //展示底部bar
        if (mainBarList == null) {
            // A null list, possible when the category's own tab list was adopted, stops here with
            // a toast.
            showToast(R.string.unknown_error);
            return;
        }
        // GridLayoutManager needs a span count of at least 1, so the list must have entries;
        // selectCourseAndTab calls this only when it does.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
        mainBarRecycler.setLayoutManager(gridLayoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = mainBarRecycler.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 10);
        mainBarRecycler.setRecycledViewPool(recycledViewPool);
        mainBarAdapter = new MainBarAdapter(positionOfMainBar, context, mainBarList, resolveTemplateId(), isShow, isShowMe);
        mainBarRecycler.setAdapter(mainBarAdapter);
        // homeSelectCourse is non-null here, because resolveTemplateId, called just above for the
        // adapter, creates an empty category when there is none.
        fetchRedDotState(String.valueOf(homeSelectCourse.getCategoryId()), "8");
        mainBarAdapter.setOnMainBarClickListener(new MainBarAdapter.MainBarClickListener() {

            @Override
            public void onTabClick(View v) {
                //点击底部的MainTab
                int index = mainBarRecycler.getChildAdapterPosition(v);
                // Tab types are stored as strings; a tap on the type already in App.currentTab
                // does nothing here, and reselection is left to onScrollToTop.
                if (App.currentTab != Integer.valueOf(mainBarList.get(index).getType())) {
                    mainBarAdapter.setSelectedType(
                            Integer.valueOf(mainBarList.get(index).getType()));
                    showFragment(
                            Integer.valueOf(mainBarList.get(index).getType()));

                }
            }

            @Override
            public void onScrollToTop(View v) {
                // 再次点击当前bar时滚动到页面顶部
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentById(R.id.main_content_fl);
                View rootView = fragment.getView();
                MyScrollView scrollView = rootView.findViewById(R.id.home_scrollview);
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * 设置MainTab
     *
     * @param positionOfMainBar 需要选中的MainTab
     */
    public void setupMainBar(int positionOfMainBar) {
        setupTabBar(positionOfMainBar, false, false);
    }

    public MainBarAdapter getBarAdapter() {
        return mainBarAdapter;
    }

    /**
     * Runs once a category is known. It chooses the tab list, maps the requested tab to one that
     * exists, builds the bar and picks the current course. It then shows the tab's fragment,
     * handles any stored jump, and requests the modal ad while needsAdCheck is set. courseId "0",
     * null or empty keeps the first course. Without a category or any courses it logs and opens
     * the exam picker instead.
     */
    private void selectCourseAndTab(int tag, String courseId) {
        if (homeSelectCourse != null && !CourseUtils.isEmpty(homeSelectCourse.getCourseList())) {
            // The switched value is a fixed literal that matches neither case, so the default
            // branch runs and the template id decides the list.
            switch ("com.cloudquestionbank_abuilding") {
                case "cn.bkw_fire_control":
                case "com.prisavan_abuildingtfw":
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector, "学习", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "精选", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector, "我的", 6));
                    break;
                default:
                    // For a non-null category resolveTemplateId returns 3 here, since isModuleApp
                    // is false and isSpecialTemplateApp is true for the literal; case 3 then
                    // builds four fixed tabs of types 1, 15, 4 and 6.
                    switch (resolveTemplateId()) {
                        default:
                            // Adopts the server-supplied list, which may be null or empty; the
                            // checks below handle both.
                            mainBarList = homeSelectCourse.getAppTabbarList();
                            break;
                        case 1:
                            mainBarList.clear();
                            mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", 1));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
                            mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", 6));
                            break;
                        case 3:
                            mainBarList.clear();
                            mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                            break;
                        case 4:
                            mainBarList.clear();
                            mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                            mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                            mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                    }
                    break;
            }
            // A null list triggers loadHomeCourse with tag 1, at most twice in the life of this
            // instance; after that only an error toast is shown.
            if (mainBarList == null) {
                if (retryCount >= 2) {
                    showToast(R.string.unknown_error);
                } else {
                    loadHomeCourse(1);
                    retryCount += 1;
                }
                return;
            }
            // Tag 1 means the first entry, so with types 1, 15, 4, 6 it becomes 1. Any other tag
            // is kept only if some entry has that type.
            if (mainBarList.size() > 0) {
                if (tag == 1) {
                    tag = Integer.parseInt(mainBarList.get(0).getType());
                } else {
                    // Trace with types 1, 15, 4, 6: tag 4 sets the flag false at index 0 and 1,
                    // matches at index 2 and is kept; tag 8 reaches index 3 unmatched, the flag
                    // becomes true and the tag becomes 1. A match at index 0 leaves the flag true,
                    // which yields the same type.
                    boolean isShowFirst = true;
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (tag == Integer.parseInt(mainBarList.get(i).getType())) {
                            break;
                        }
                        if (i == mainBarList.size() - 1) {
                            isShowFirst = true;
                        } else {
                            isShowFirst = false;
                        }
                    }
                    if (isShowFirst) {
                        tag = Integer.parseInt(mainBarList.get(0).getType());
                    }
                }
                setupMainBar(tag);
            } else {
                showToast(R.string.unknown_error);
            }
            // The offline branch of onCreate reads the category back from App.
            App.getInstance().currentCategory = homeSelectCourse;
            courseList = homeSelectCourse.getCourseList();
            int posCourse = 0;
            // Looks for courseId among the course ids; without a match index 0 stays, and the
            // guard above makes sure the list has at least one course.
            if (!"0".equals(courseId) && !TextUtils.isEmpty(courseId)) {
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseId.equals(courseList.get(i).getId())) {
                        posCourse = i;
                        break;
                    }
                }
            }
            App.getInstance().currentCourse = currentCourseBean = courseList.get(posCourse);

            // A saved default course overrides the index pick only when its id is still in this
            // category's list; in that case the saved bean itself becomes current, not the list
            // entry.
            String savedCourseJson = context.getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE).getString("default_course", null);
            if (!TextUtils.isEmpty(savedCourseJson) && tag != 9528) {
                Gson gson = new Gson();
                HomeSelectCourse.CourseListBean savedCourse = gson.fromJson(savedCourseJson, HomeSelectCourse.CourseListBean.class);
                for (final HomeSelectCourse.CourseListBean courseListBean : homeSelectCourse.getCourseList()) {
                    if (courseListBean.getId().equals(savedCourse.getId())) {
                        App.getInstance().currentCourse = savedCourse;
                        currentCourseBean = savedCourse;
                        break;
                    }
                }
            }

            // Each listed type shows the fragment with the same number, 9528 shows type 5, and any
            // other type falls back to 1; showFragment may still redirect the choice to
            // App.pendingTab.
            switch (tag) {
                case 1:
                    showFragment(1);
                    break;
                case 2:
                    showFragment(2);
                    break;
                case 3:
                    showFragment(3);
                    break;
                case 4:
                    showFragment(4);
                    break;
                case 5:
                    showFragment(5);
                    break;
                case 6: {
                    showFragment(6);
                }
                break;
                case 7:
                    showFragment(7);
                    break;
                case 8:
                    showFragment(8);
                    break;
                case 9:
                    showFragment(9);
                    break;
                case 19:
                    showFragment(19);
                    break;
                case 15:
                    showFragment(15);
                    break;
                case 9528:
                    // 切换考试后显示我的班级
                    showFragment(5);
                    break;
                default:
                    showFragment(1);
                    break;
            }
            // A stored jump parameter is handled right after the fragment switch has been
            // requested.
            JumpParam jumpTag = AppSettingsManager.getInstance().getJumpParam(context);
            if (jumpTag != null) {
                JumpHelper.getInstance().handleJump(context, jumpTag);
            }
            // The ad is also requested only if isClassroomApp is false and App.showModalAd is set;
            // a category id of 0 or less is sent as an empty string.
            if (needsAdCheck) {  //弹窗广告
                if (!isClassroomApp()) {
                    if (App.showModalAd) {
                        String categoryId = "";
                        if (homeSelectCourse.getCategoryId() > 0) {
                            categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                        }
                        loadAdBanner(categoryId, currentCourseBean.getId());
                    }
                }
            }
        } else {
            // Opens the exam picker so that a category with courses can be chosen.
            FileLogger.logError("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            startActivity(new Intent(context, SelectExaminActivity.class));
        }
    }

    /**
     * Passing "0" as the course id keeps the first course, unless a saved default course replaces
     * it.
     */
    private void selectHomeCourse(int tag) {
        selectCourseAndTab(tag, "0");
    }

    /**
     * Message 1824 carries a fetched category. It is cached as JSON under App_category in the
     * default preferences, which loadHomeCourse reads on later calls. The parked tab and course id
     * are then applied, or tab 1 if none was parked. pendingTabType is reset so a later message
     * does not use it again; a message with a null object is ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    defaultPrefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    if (pendingTabType != -1) {
                        selectCourseAndTab(pendingTabType, pendingCourseId);
                        pendingTabType = -1;
                    } else {
                        selectHomeCourse(1);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Requests the modalBanner ad list for the category, adding courseid only when it is
     * non-empty. A parsed reply with errcode 0 goes to showAdDialog, which decides whether to show
     * it; a network failure calls showError.
     */
    private void loadAdBanner(String categoryid, String course_id) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "modalBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryid);
        if (!TextUtils.isEmpty(course_id)) {
            params.put("courseid", course_id);
        }
        showLoading(false);
        HttpUtil.request(context, requestHandler, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0) {
                                Gson gson = new Gson();
                                ADMData admData = gson.fromJson(response, ADMData.class);
                                if (admData != null) {
                                    showAdDialog(admData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError();
                    }
                });
    }

    /**
     * Acts on App.pendingTab set elsewhere. 9527 checks class availability for
     * App.pendingClassInfo's category and leaves the value for checkClassAvailability to reset.
     * 9528 returns early and stays pending, so the next showFragment turns it into tab 5. Any
     * other value shows that tab and clears it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMainVisible = true;
        if (App.pendingTab != -1) {
            if (App.pendingTab == 9527) { //首页根据是否是班级判断class接口
                if (App.pendingClassInfo != null && App.pendingClassInfo.getCategoryId() != null) {
                    checkClassAvailability(App.pendingClassInfo.getCategoryId());
                }
            } else if (App.pendingTab == 9528) {
                return;
            } else {
                showFragment(App.pendingTab);
                App.pendingTab = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run before anything touches menuLayout, the bar recycler or offlineLayout; only the two
     * fixed bar layouts get this activity as click listener.
     */
    private void bindViews() {
        menuLayout = findViewById(R.id.main_menu);
        mainBarRecycler = findViewById(R.id.mainbar_rv);
        contentFrame = findViewById(R.id.main_content_fl);
        offlineLayout = findViewById(R.id.offline_ll);
        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }

    /**
     * 把指定的Fragment添加到R.id.main_content_fl中
     *
     * @param tag
     */
    public void showFragment(int tag) {
        // A pending tab overrides the requested one, and 9528 maps to 5; e.g. showFragment(1) with
        // App.pendingTab 7 shows type 7 and then rebuilds the bar around 7 below.
        if (App.pendingTab != -1) {
            tag = App.pendingTab;
        }
        if (App.pendingTab == 9528) {
            tag = 5;
        }
        // Every case replaces the only fragment in main_content_fl; an unknown tag commits an
        // empty transaction and leaves both the shown fragment and App.currentTab as they were.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (tag) {
            case 1: { // 课程
                // With template 3, FindFragment is also stored in homeFragment, which
                // showNoticeDialog uses; module apps and template 4 get HomeFragmentTwo without
                // the course argument, and template 1 sets moduleHomeFragment instead.
                App.currentTab = 1;
                if (isModuleApp()) {
                    HomeFragmentTwo fragmentTwo = new HomeFragmentTwo();
                    ft.replace(R.id.main_content_fl, fragmentTwo);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("courseListBean", currentCourseBean);
                    if (resolveTemplateId() == 1) {
                        moduleHomeFragment = new ModuleHomeFragment1();
                        moduleHomeFragment.setArguments(bundle);
                        ft.replace(R.id.main_content_fl, moduleHomeFragment);
                    } else if (resolveTemplateId() == 3) {
                        FindFragment findFragment = new FindFragment();
                        homeFragment = findFragment;
                        findFragment.setArguments(bundle);
                        ft.replace(R.id.main_content_fl, findFragment);
                    } else if (resolveTemplateId() == 4) {
                        HomeFragmentTwo fragmentTwo = new HomeFragmentTwo();
                        ft.replace(R.id.main_content_fl, fragmentTwo);
                    } else {
                        homeFragment = new HomeFragment();
                        homeFragment.setArguments(bundle);
                        ft.replace(R.id.main_content_fl, homeFragment);
                    }
                    if (isOfflineMode) {
                        setTabSelected(R.id.main_homebar_ll, R.id.main_homebar_iv,
                                R.id.main_homebar_tv);
                    }
                }
            }
            break;
            case 2: { // 班级
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle = new Bundle();
                // getIntent returns the intent that started the activity, because onNewIntent does
                // not replace it, so isClass always comes from the first launch.
                bundle.putInt("isClass", getIntent().getIntExtra("isClass", 0)); // 是否班级
                classFragment.setArguments(bundle);
                ft.replace(R.id.main_content_fl, classFragment);
            }
            break;
            case 6: { // 我的
                App.currentTab = 6;
                if (isModuleApp()) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    ft.replace(R.id.main_content_fl, myBKTKFragment);
                } else {
                    if (resolveTemplateId() == 1) {
                        mineFragment = new MineFragment();
                        ft.replace(R.id.main_content_fl, mineFragment);
                    } else if (resolveTemplateId() == 3) {
                        MTowMineFragment towMineFragment = new MTowMineFragment();
                        ft.replace(R.id.main_content_fl, towMineFragment);
                    } else if (resolveTemplateId() == 4) {
                        MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                        ft.replace(R.id.main_content_fl, myBKTKFragment);
                    } else {
                        myFragment = new MyFragment();
                        ft.replace(R.id.main_content_fl, myFragment);
                    }
                    if (isOfflineMode) {
                        setTabSelected(R.id.main_mybar_ll, R.id.main_mybar_iv,
                                R.id.main_mybar_tv);
                    }
                }
            }
            break;
            case 7: { // 直播
                App.currentTab = 7;
                LiveFragmentNew liveFragmentNew = new LiveFragmentNew();
                ft.replace(R.id.main_content_fl, liveFragmentNew);
            }
            break;
            case 8: { // 题库
                App.currentTab = 8;
                MyQuestionsFragment questionFragment = MyQuestionsFragment.newInstance(false);
                ft.replace(R.id.main_content_fl, questionFragment);

            }
            break;
            case 9: { // 开放班
                App.currentTab = 9;
                PublicClassFragment classFragment = new PublicClassFragment();
                ft.replace(R.id.main_content_fl, classFragment);
            }
            break;
            case 4: { // 精选
                App.currentTab = 4;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", false);
                // A pending featured course id is passed once and then reset to -1, so it applies
                // to a single visit.
                if (App.pendingFeaturedCourseId != -1) {
                    bundle.putInt("courseId", App.pendingFeaturedCourseId);
                    App.pendingFeaturedCourseId = -1;
                }
                if (resolveTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle);
                    ft.replace(R.id.main_content_fl, featuredCourseOneFragment);
                } else if (resolveTemplateId() == 3) {
                    FeaturedCourseTowFragment courseTowFragment = new FeaturedCourseTowFragment();
                    ft.replace(R.id.main_content_fl, courseTowFragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle);
                    ft.replace(R.id.main_content_fl, featuredCourseFragment);
                }
            }
            break;
            case 3: { //免费领取
                // App.currentTab is left unchanged, so onBackPressed can return to the tab that
                // was open before; the bar is hidden while this tab shows.
                isFreeBarShown = true;
                menuLayout.setVisibility(View.GONE);
                freeCollarFragment = new FreeCollarFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", true);
                freeCollarFragment.setArguments(bundle);
                ft.replace(R.id.main_content_fl, freeCollarFragment);
            }
            break;
            case 19: { // 题库
                App.currentTab = 19;
                QuestionBankFragment bankFragment = new QuestionBankFragment();
                ft.replace(R.id.main_content_fl, bankFragment);
            }
            break;
            case 15: { // 学习
                App.currentTab = 15;
                StudyFragment studyFragment = new StudyFragment();
                ft.replace(R.id.main_content_fl, studyFragment);
            }
            break;
            case 5: { // 我的班级
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                ft.replace(R.id.main_content_fl, myClassFragment);
            }
            break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, such as from a network callback, at the price of the change being lost if
        // that state is restored.
        ft.commitAllowingStateLoss();
        // Keeps the bar highlight in step with App.currentTab, including when a pending tab
        // redirected the request.
        if (mainBarAdapter != null) mainBarAdapter.setSelectedType(App.currentTab);

        // 将MainBar切换为对应的MainTab
        if (App.pendingTab != -1) {
            // Rebuilds the bar with the pending tab selected, then clears it so later calls and
            // onResume are no longer redirected.
            setupMainBar(App.pendingTab);
            App.pendingTab = -1;
        }
    }

    /**
     * Moves the selected state from the previous set of fixed bar views to the views with the
     * given ids; those ids must exist in the current layout, and only offline mode calls this.
     */
    public void setTabSelected(int layoutId, int iconId, int textId) {
        if (selectedBarLayout != null) {
            selectedBarLayout.setSelected(false);
        }
        if (selectedBarIcon != null) {
            selectedBarIcon.setSelected(false);
        }
        if (selectedBarText != null) {
            selectedBarText.setSelected(false);
        }
        selectedBarLayout = findViewById(layoutId);
        selectedBarIcon = findViewById(iconId);
        selectedBarText = findViewById(textId);
        selectedBarLayout.setSelected(true);
        selectedBarIcon.setSelected(true);
        selectedBarText.setSelected(true);
    }

    /**
     * Clicks from the two fixed bar layouts open tab 1 or tab 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                showFragment(1);
                break;
            case R.id.main_mybar_ll: // 我的
                showFragment(6);
                break;
        }
    }

    /**
     * While tab 3 is open, back shows the bar again and shows App.currentTab, the tab that was
     * open before; this needs a bar adapter. Otherwise the first press shows a toast and records
     * the time, and a second press within 2000 ms finishes the activity. E.g. presses at 0 and
     * 1500 ms exit; presses at 0 and 2500 ms only show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (isFreeBarShown) {
            isFreeBarShown = false;
            mainBarAdapter.setSelectedType(App.currentTab);
            menuLayout.setVisibility(View.VISIBLE);
            showFragment(App.currentTab);
        } else {
            long mNow = System.currentTimeMillis();
            long diff = mNow - lastBackPressTime;
            if (diff > 2000) {
                CustomToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = mNow;
            } else {
                // Exit bookkeeping and super.onBackPressed run first; playback resources and App
                // state are released afterwards, and AppExitHelper.exit is called last.
                AppSettingsManager.getInstance().onAppExit(context);
                // 关闭应用
                super.onBackPressed();
                VodSite.release();
                App.release();
                AppExitHelper.exit();
            }
        }
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
    }

    /**
     * 弹窗广告
     *
     * @param ad
     */
    private void showAdDialog(ADMData ad) {
        if (ad == null) return;
        if (ad.getList().size() <= 0) return;
        ADMData.ListBean bean = ad.getList().get(0);
        if (bean == null) return;
        if (App.getInstance().currentCourse == null) return;
        if (bean.isEmptyCourseid()) return;
        if (!TextUtils.equals(bean.getCourseid(), App.getInstance().currentCourse.getId())) {
            return;
        }
        // Copies the ad entry into a ViewPagerBanner, which AdvertisementDialog takes; the image
        // address is used for both img and imgLink.
        ViewPagerBanner banner = new ViewPagerBanner();
        banner.setUrlType(bean.getUrlType());
        banner.setImgLink(bean.getImg());
        banner.setImg(bean.getImg());
        banner.setLink(bean.getLink());
        banner.setId(bean.getId());
        banner.setPosition(bean.getPosition());
        if (bean.getAppPage() != null) {
            banner.setAppPage(bean.getAppPage().getAdType(), bean.getAppPage().getModule());
        }
        banner.setTitle(bean.getTitle());
        banner.setCourseid(bean.getCourseid());
        if (context != null) {
            AdvertisementDialog dialog = new AdvertisementDialog(this, banner);
            dialog.show();
        }
        // 重置为false
        needsAdCheck = false;
    }

    //提示用户去开启系统设置 -- 通知权限
    public void showNoticeDialog() {
        // Builds a full-width dialog without a title, and only its close icon or settings button
        // can dismiss it. Before showing, it compares the stored isOpenNoticeAuthority with the
        // system setting: notifications on while "0" is stored upload "1", and off while "1" is
        // stored upload "0". Any upload needs homeFragment, which is set only by tab 1 with
        // template 3 or with a template other than 1 and 4.
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //必须放在setContentView之前
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // Neither the back key nor a touch outside closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);
        View mCancelView = view.findViewById(R.id.close_iv);
        mCancelView.setOnClickListener(v -> onCancelClick(dialog, v));
        View openView = view.findViewById(R.id.btn_go);
        openView.setSelected(true);
        openView.setOnClickListener(v -> openNotificationSettings(dialog, v));

        // An empty stored value together with enabled notifications falls into the second branch,
        // and there no upload happens because only "1" triggers one.
        String isOpenNoticeAuthority = PreferenceManager.getDefaultSharedPreferences(context).getString("isOpenNoticeAuthority", "");
        if (isNotificationEnabled(this) && !TextUtils.isEmpty(isOpenNoticeAuthority)) { //处于开启状态
            if ("0".equals(isOpenNoticeAuthority)) {
                homeFragment.uploadNoticeAuthority("1");
            }
        } else { //处于关闭状态
            if ("1".equals(isOpenNoticeAuthority)) {
                homeFragment.uploadNoticeAuthority("0");
            }
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Called from the close icon; the dismissal is also reported to AppSettingsManager.
     */
    final void onCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
        AppSettingsManager.getInstance().onNoticeDialogClosed(context);
    }

    /**
     * Dismisses the dialog and opens the closest settings screen the OS version offers: from 8.0
     * the app's notification page with the package extra; from 5.0 to 7.1 the same action with
     * package and uid extras; below that the app details page. FLAG_ACTIVITY_NEW_TASK starts it as
     * a separate task.
     */
    final void openNotificationSettings(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * An exception from the compat query is printed and reported as false, so showNoticeDialog
     * then treats notifications as off.
     */
    public boolean isNotificationEnabled(Context context) {
        boolean result = false;
        try {
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            result = compat.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据考试包确定首页模板id
     *
     * @return
     */
    public int resolveTemplateId() {
        // Writes the template id into homeSelectCourse and creates an empty category when none
        // exists, so callers may use homeSelectCourse afterwards. For the literal package value in
        // the helpers below, a new category gets 0 and an existing one gets 3; a category keeps
        // its own id only when neither helper matches.
        if (null == homeSelectCourse) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        } else if (isModuleApp()) { //模块化考试
            homeSelectCourse.setTemplateId(4);
        } else if (isSpecialTemplateApp()) {  //精选模板
            homeSelectCourse.setTemplateId(3);
        }
        return homeSelectCourse.getTemplateId();
    }

    public static boolean isBkktApp() {
        return "com.bkkt".equals("com.cloudquestionbank_abuilding");
    }

    /**
     * Both literals differ, so this returns false and the modal-ad check in selectCourseAndTab
     * goes ahead.
     */
    public static boolean isClassroomApp() {
        return "com.bkclassroom".equals("com.cloudquestionbank_abuilding");
    }

    /**
     * 模块化考试
     */
    public static boolean isModuleApp() {
        // The switched value is a fixed literal that matches none of these cases, so this returns
        // false.
        switch ("com.cloudquestionbank_abuilding") {
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_cpa":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
            case "cn.bkw_Junior_accountant":
                return true;
        }
        return false;
    }

    public static boolean isSpecialTemplateApp() {
        // The switched value is a fixed literal that equals one of these cases, so this returns
        // true, which gives template 3 in resolveTemplateId.
        switch ("com.cloudquestionbank_abuilding") {
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
            case "cn.yutk_fire":
                return true;
        }
        return false;
    }

    public static boolean isTfkingApp() {
        // The switched value is a fixed literal that matches none of these cases, so the default
        // returns false.
        switch ("com.cloudquestionbank_abuilding") {
            case "com.cqwgquestionbank_firetfw":
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
            case "com.tfking_junioraccountant":
            case "com.tfking_teacher":
            case "com.tfking_fund":
            case "com.tfking_securities":
            case "com.tfking_erjian":
            case "com.tfking_meconomist":
            case "com.tfking_maccounting":
            case "com.tfking_health":
            case "com.tfking_bank":
            case "com.tfking_institute":
            case "com.tfking_futures":
            case "com.tfking_bankrecruit":
                return true;
            default:
                return false;
        }
    }

    public static boolean isDisabledFlag() {
        return false;
    }

    /**
     * 添加Growingio 用户绑定逻辑
     */
    private void addGioBinding() {
        // Sends device uuid, uid, package name, market, a visitor flag ("1" in guest mode, "0"
        // otherwise) and platform "2". A successful reply is ignored and a failure calls
        // showError.
        HashMap<String, String> cparams = new HashMap<>(8);
        cparams.put("phone_uuid", App.getPhoneUuid(context));
        cparams.put("userid", App.getUser(context).getUid());
        cparams.put("package_name", "com.cloudquestionbank_abuilding");
        cparams.put("market", App.market);
        cparams.put("is_visitor", App.guestMode ? "1" : "0");
        cparams.put("platform", "2");
        HttpUtil.request(context, requestHandler, App.baseUrl + "/index/addGIOMsg",
                "添加gio绑定信息",
                cparams, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError();
                    }
                });
    }
}
