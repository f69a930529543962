/*
 * Builds and refreshes the home page of the main activity: the course title bar with its exam-day
 * countdown, the banner carousels, the module icon grid, the hot papers, the free videos, the open
 * class / timed sale / recommended lists and the entry points that launch WeChat. onCreateView
 * reads per-user preferences, wires every view in initViews and starts several HTTP requests.
 * Their replies are parsed in inline callbacks or in handleJsonResponse into fields, and then a
 * numeric code is posted to the handler; handleMessage switches on the same codes to fill the
 * matching section. The banner lists are cleared at the start of each reload because every
 * response appends to them, and canRefresh keeps pull-to-refresh from overlapping reloads. The
 * static helpers show the official-account, authorization and copy dialogs and open WeChat, so
 * other screens can call them without a fragment instance.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.WxConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HotPaper;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;
import com.prisavan.bean.PublicClassData;
import com.prisavan.bean.TeacherInfo;
import com.prisavan.bean.TryVideo;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ChildListView;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CoursePopupWindow;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ScrrollAndMarqueeTextView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan.vitamio.NetworkReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import app.course.BannerAdapter;
import app.course.FreeVideoAdapter;
import app.course.HotPaperAdapter;
import app.course.IconPageIndicatorAdapter;
import app.course.IconPagerAdapter;
import app.course.LimitTimeAdapter;
import app.course.ModuleAdapter;
import app.course.OpenClassAdapter;
import app.course.RecommendAdapter;

import app.common.BannerVisibilityHelper;
import app.common.CourseUtils;
import app.common.DensityUtils;
import app.common.ExamLauncher;
import app.common.FileLogger;
import app.common.HttpUtil;
import app.common.JumpHelper;
import app.common.LoginNavigator;
import app.common.ModuleJumper;
import app.common.NetworkChecker;

import app.dialog.CustomDialog;

import manager.AppSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragmentNew implements View.OnClickListener, NetworkReceiver.IndexPageListener {
    /**
     * Per-user preference file named "user_" plus the uid. onCreateView writes "isTryLogin" to it
     * and loadIndexData writes "isNewRegister", so each account keeps its own flags.
     */
    private SharedPreferences preferences;
    private ViewPagerIndicator indicator;//普通广告栏布局控件
    private ViewPagerIndicatorADM admIndicator;//自定义广告栏布局控件
    private ImageView wxIcon;//公众号图标
    public TextView titleText, examDayText, examHintText, examDayUnitText;//备考课程倒计时
    private TextView moreCourseText;
    private List<HotPaper> hotPapers;
    private View rootView;
    private ImageView customerServiceIcon;//客服图标
    private RecyclerView iconRecyclerView;
    private List<Model> modules;
    private List<TryVideo> tryVideos;
    private RelativeLayout assembleLayout;//组件布局
    /**
     * Kept static so the static dialog callback playSelectedAnimation can reach
     * mainActivity.homeFragment. Each onCreateView overwrites it with the activity the fragment is
     * currently attached to.
     */
    private static MainActivity mainActivity;
    private HotPaperAdapter hotExamAdapter;

    private FrameLayout homepageContainer, admContainer; //广告栏布局
    private MyViewPager homepageViewPager, admViewPager;//广告轮播图
    private RelativeLayout middleLeftLayout, networkLayout, dailyClockLayout, titleBarLayout;
    private TextView openGuessWrongView;//错题预测相关View
    private TextView openClassMoreView;
    private LinearLayout freeLayout, teacherLayout, freeAuditionContainer;//备考群
    private ImageView homeCustomerServiceIcon;
    private LinearLayout hotPapersContainer;
    private VpSwipeRefreshLayout swipeRefresh;
    public static int sCounter;
    private ModuleAdapter iconAdapter;
    /**
     * Both hold the raw strings from getIndexData. Only the value "1" counts as enabled when
     * handleMessage 10002 passes them to updateAssembleBanners.
     */
    private String signModuleFlag, assembleFlag;//打卡和拼团入口

    private FreeVideoList freeVideoList;
    private MyRecycleView freeAuditionRecycler;
    private CircleNetworkImage teacherHead;
    /**
     * String flags and an image URL read from getIndexData. topAdType and middleLeftAdType decide
     * whether adList entries may join the preferred banners, middleAdType plays the same role for
     * the custom ad strip, and showGzhModal "1" turns on the opt-out row in the official-account
     * dialog.
     */
    private String topAdType, middleAdType, middleLeftAdType, newUserCouponImage, showGzhModal;//公众号引导弹窗
    private MyViewPager middleLeftViewPager;
    private LinearLayout indexContainer;//首页banner上得小圆点
    /**
     * Raw ViewPager position of the last selected middle banner, not a dot index.
     * bannerPageChangeListener takes it modulo the banner count to find the dot it must switch
     * off.
     */
    private int currentBannerIndex;
    private BannerAdapter bannerAdapter;
    private LinearLayout notificationLayout;
    private ScrrollAndMarqueeTextView scrollTextView;
    private View advertisementView;

    private MyScrollView scrollView;

    private LinearLayout freeOpenClassLayout;//公开课布局
    private MyRecycleView openClassRecycler;
    private OpenClassAdapter openClassAdapter;//公开课适配器
    private List<PublicClassData.ListBean> openClassList;
    private LinearLayout limitKillLayout;//限时秒布局
    private ChildListView limitTimeListView;
    private LimitTimeAdapter limitTimeAdapter;//限时秒适配器
    private List<IndexDataTwo.commodityList> commodityList;
    private LinearLayout recommendClassLayout;//推荐课程布局
    private MyRecycleView recommendRecycler;
    private RecommendAdapter recommendAdapter;
    private List<IndexDataTwo.videoList> videoList;

    private ChildListView hotExamListView;

    private ViewPager iconViewPager;//图标盒子
    private RecyclerView pageIndicatorRecycler;
    /**
     * Counts calls to indicator.init so that updateTopBanner binds the indicator to
     * homepageViewPager only once, however many times the top banners are refreshed.
     */
    private int indicatorInitCount = 0;

    private List<Fragment> fragments;
    private IconPageFragment iconPageFragment;
    /**
     * refreshHome sets this to false just before a reload, and both the success and the error
     * callback of getIndexData set it back to true.
     */
    private boolean canRefresh = true;//是否可下拉刷新

    private ImageView customerFloatIcon;//漂浮的客服icon
    /**
     * Both lists are rebuilt from modules every time setupIconPager runs. The first page takes the
     * first eight icons and the second takes the rest.
     */
    private List<Model> firstPageModels;
    private List<Model> secondPageModels;
    private AppGZHInfo gzhInfo;

    // 首页老师和备考群信息
    private TeacherInfo freeSourceInfo, teacherInfo;

    /**
     * Starts as an empty bean. onCreateView replaces it with the "courseListBean" argument, and
     * initViews may then replace it again with the app's or the activity's current course.
     */
    public HomeSelectCourse.CourseListBean selectedCourse = new HomeSelectCourse.CourseListBean();

    public boolean isTitleArrowUp = false;
    /**
     * Written only through setCurrentIndex, the callback that the network receiver's index-page
     * listener interface requires.
     */
    private int selectedIndex = -1;
    /**
     * Milliseconds between automatic advances of the middle banner. Every scheduled message 10000
     * uses this delay, both the first one and each reschedule after a page change or a drag.
     */
    private int autoScrollDelay = 5000;

    /**
     * When this list is non-empty it is copied to the front of topBannerList on each getIndexData
     * reply, and top entries from adList are then added only if topAdType is "0". The middle-left
     * pair follows the same rule with middleLeftAdType.
     */
    private List<ViewPagerBanner> topBanners = new ArrayList<>();//从服务器获取的顶部 广告栏
    private List<ViewPagerBanner> middleLeftBanners = new ArrayList<>();//从服务器获取的中间leftBanner
    private ArrayList<ADMData.ListBean> admListBeans = new ArrayList<ADMData.ListBean>();//从服务器获取的自定义广告栏
    private List<ViewPagerBanner> middleLeftBannerList = new ArrayList<>();//最终要展示给用户的中间leftBanner
    private ArrayList<ViewPagerBanner> topBannerList = new ArrayList<>();//最终要展示给用户的 广告栏
    private ArrayList<ADMData.ListBean> admList = new ArrayList<ADMData.ListBean>();//最终要展示给用户的自定义广告栏
    /**
     * Replaced as a whole by each reply to request code 623912. It can become null when that reply
     * has no "list", which is why handleMessage and onClick check it before use.
     */
    private ArrayList<ViewPagerBanner> scrollBanners = new ArrayList<>();//滚动广告栏

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_layout, null, false);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        // The file name depends on the uid, so switching accounts gives separate preference files.
        preferences = mainActivity.getSharedPreferences("user_" + App.getUser(mainActivity).getUid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.apply();
        // A user with an empty username is marked as a trial login once. The flag is saved to
        // preferences and later sends free-video taps to the login screen.
        if (!App.isTryLogin && TextUtils.isEmpty(App.getUser(mainActivity).getUsername())) {
            App.isTryLogin = true;
            editor.putBoolean("isTryLogin", App.isTryLogin);
            editor.apply();
        }
        // Started early so that gzhInfo is usually filled by the time the official-account icon is
        // tapped. It returns at once when there is no current category.
        loadGzhInfo(); // 获取公众号信息
        // Set to true before initViews, so initViews requests fresh middle ads instead of reusing
        // App.admData.
        App.needLoadAdm = true;
        // The fragment must be created with a "courseListBean" serializable argument. Without
        // arguments, getArguments() returns null and this line throws.
        selectedCourse = (HomeSelectCourse.CourseListBean) getArguments().getSerializable("courseListBean");
        initViews();
        if (App.getInstance().currentCategory != null) {
            // Loads the scrolling text ads. The reply comes back under code 623912, which
            // handleJsonResponse parses into scrollBanners and handleMessage shows in the marquee.
            loadAdList(App.getInstance().currentCategory.getCategoryId() + "", "scrollBanner", 623912);
        }
        if (App.getInstance().currentCourse != null) {
            // This first load passes isInit true through reloadCourse, so loadIndexData shows the
            // loading dialog.
            reloadCourse(App.getInstance().currentCourse.getId());
        }
        syncNoticeAuthority();
        GrowingIO.getInstance().track("homePage_open");
        return rootView;
    }

    /**
     * 同步通知状态回服务器
     */
    private void syncNoticeAuthority() {
        // The value saved after the last successful upload. It is "" before any upload, so on a
        // first run the comparison below always differs and an upload is sent.
        String noticeAuthorityLast = PreferenceManager.getDefaultSharedPreferences(context).getString("isOpenNoticeAuthorityLast", "");
        String noticeAuthorityCurrent;
        if (mainActivity != null && !mainActivity.isNotificationEnabled(context)) {
            noticeAuthorityCurrent = "0";
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isOpenNoticeAuthority", noticeAuthorityCurrent).apply();
        } else {
            noticeAuthorityCurrent = "1";
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isOpenNoticeAuthority", noticeAuthorityCurrent).apply();
        }
        // Uploads when the permission state changed since the last successful upload, or when the
        // settings manager asks for an upload anyway. For example, if the last value is "1" and
        // notifications are now off, the current value is "0" and the state is sent.
        if (!noticeAuthorityLast.equals(noticeAuthorityCurrent) || AppSettingsManager.getInstance().isNoticeUploadRequired(context)) {
            uploadNoticeAuthority(noticeAuthorityCurrent);
        }
    }

    /**
     * Public entry for a full reload of the home data. onCreateView and the no-network retry
     * button use it.
     */
    public void reloadCourse(String courseId) {
        reloadHomeData(true, courseId);
    }

    /**
     * The two banner lists are cleared first because loadIndexData only appends to them. Without
     * this, every reload would add the same banners again.
     */
    private void reloadHomeData(boolean isInit, String courseId) {
        topBannerList.clear();
        middleLeftBannerList.clear();
        loadIndexData(courseId, isInit);
        loadIndexDataTwo(isInit);
        loadFreeVideoList(courseId);
    }

    /**
     * 获取课程的免费试听列表
     */
    private void loadFreeVideoList(String courseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("market", App.market);
        params.put("courseid", courseId);
        // Request code 819 is the case in handleJsonResponse that builds the free-audition grid
        // from the reply.
        request(App.baseUrl + "/video/getFreeVideoList", "【首页】获取免费试听列表", params, 819, false, false);
    }

    /**
     * Shows either the scrollable content or the no-network layout, never both. networkLayout is
     * assigned in initViews, so this must not run before initViews.
     */
    private void setContentVisible(boolean visible) {
        View contentLayout = rootView.findViewById(R.id.layout);
        if (visible) {
            contentLayout.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateModuleIcons() {
        if (modules != null && modules.size() > 0) {
            GridLayoutManager manager;
            // More than eight icons go to a two-page ViewPager. For example, 11 modules give a
            // first page of 8 and a second page of 3. Eight or fewer stay in the grid: with 8
            // icons and 4 columns that is two rows.
            if (modules.size() > 8) {
                //如果图标的数量大于8,则 全部图标 放进 2个 viewPager 中
                iconRecyclerView.setVisibility(View.GONE);
                iconViewPager.setVisibility(View.VISIBLE);
                setupIconPager();
                pageIndicatorRecycler.setVisibility(View.VISIBLE);
            } else {
                iconRecyclerView.setVisibility(View.VISIBLE);
                iconViewPager.setVisibility(View.GONE);
                pageIndicatorRecycler.setVisibility(View.GONE);
                //如果图标的数量不大于8,则 全部图标 放进 recyclerView 中
                manager = new GridLayoutManager(context, 4);
                manager.setOrientation(GridLayoutManager.VERTICAL);
                iconRecyclerView.setLayoutManager(manager);
            }
            iconAdapter = new ModuleAdapter(modules);
            iconRecyclerView.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();
            iconAdapter.setOnModuleClickListener(new ModuleAdapter.OnModuleClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The tapped view is mapped back to its adapter position, and that position
                    // indexes modules, the same list the adapter was built from.
                    int position = iconRecyclerView.getChildLayoutPosition(view);
                    ModuleJumper moduleJumper = new ModuleJumper(modules.get(position).getModule(), modules.get(position).getTitle(), mainActivity);
                    moduleJumper.jump();
                }

                @Override
                public void onItemLongClick(View view) {

                }
            });
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        customerFloatIcon = rootView.findViewById(R.id.id_to_customer);
        customerFloatIcon.setOnClickListener(this);
        // The floating customer-service icon stays hidden once the user has opened chat from it
        // (App.showCustomerIcon is false). A pull-to-refresh sets the flag back to true.
        if (!App.showCustomerIcon && customerFloatIcon != null) {
            customerFloatIcon.setVisibility(View.GONE);
        }
        iconViewPager = rootView.findViewById(R.id.icon_vp);
        pageIndicatorRecycler = rootView.findViewById(R.id.cr_rv);

        wxIcon = rootView.findViewById(R.id.wx_iv);
        wxIcon.setOnClickListener(this);
        moreCourseText = rootView.findViewById(R.id.more_course_tv);
        moreCourseText.setOnClickListener(this);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        customerServiceIcon = rootView.findViewById(R.id.customer_service_iv);
        examHintText = rootView.findViewById(R.id.text_tv);
        examDayText = rootView.findViewById(R.id.time_tv);
        titleText = rootView.findViewById(R.id.title_tv);
        iconRecyclerView = rootView.findViewById(R.id.icon_rv);
        examDayUnitText = rootView.findViewById(R.id.tian);
        freeAuditionContainer = rootView.findViewById(R.id.free_audition_container);
        freeAuditionRecycler = rootView.findViewById(R.id.free_audition_rv);
        // Two-column grid. Nested scrolling is turned off so the list does not consume scroll
        // events and the page scroll view moves it as a whole.
        freeAuditionRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        freeAuditionRecycler.setNestedScrollingEnabled(false);
        titleText.setOnClickListener(this);

        titleBarLayout = rootView.findViewById(R.id.title_bar_rl);
        homepageContainer = rootView.findViewById(R.id.homepage_fl);
        admContainer = rootView.findViewById(R.id.homepage_fl_adm);
        homepageViewPager = rootView.findViewById(R.id.homepage_vp);
        admViewPager = rootView.findViewById(R.id.homepage_vp_adm);

        notificationLayout = rootView.findViewById(R.id.home_notification);
        indicator = rootView.findViewById(R.id.viewPagerIndicator);
        // The indicator is cleared before any banners arrive, so nothing stale shows until
        // updateTopBanner fills it.
        indicator.reset();
        admIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);

        scrollTextView = rootView.findViewById(R.id.text_scroll_stv);
        scrollTextView.setOnClickListener(this);

        hotPapersContainer = rootView.findViewById(R.id.hot_papers_container);
        hotExamListView = rootView.findViewById(R.id.hot_examin_lv);
        hotExamAdapter = new HotPaperAdapter();
        hotExamListView.setAdapter(hotExamAdapter);
        middleLeftViewPager = rootView.findViewById(R.id.vp_middle_left);
        indexContainer = rootView.findViewById(R.id.ll_index_container);
        teacherHead = rootView.findViewById(R.id.teacher_head);
        middleLeftLayout = rootView.findViewById(R.id.middle_left_rl);
        freeLayout = rootView.findViewById(R.id.free_ll);
        teacherLayout = rootView.findViewById(R.id.teacher_ll);
        homeCustomerServiceIcon = rootView.findViewById(R.id.home_customer_service);
        freeLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        homeCustomerServiceIcon.setOnClickListener(this);

        bannerAdapter = new BannerAdapter(context);
        // Taps resolve against middleLeftBannerList, the same list that handleMessage 10001 hands
        // to this adapter.
        bannerAdapter.setOnItemClickListener((position, view) -> {
            ViewPagerBanner viewPagerBanner = middleLeftBannerList.get(position);
            JumpHelper.getInstance().jump(context, new JumpParam(viewPagerBanner));
        });

        hotExamListView.setOnItemClickListener((parent, view, position, id) -> onHotPaperItemClick(parent, view, position, id));
        customerServiceIcon.setOnClickListener(this);
        openGuessWrongView = rootView.findViewById(R.id.open_guess_wrong);
        openGuessWrongView.setOnClickListener(this);
        //下拉刷新动作
        swipeRefresh.setOnRefreshListener(() -> refreshHome());
        // The course is taken from the app-wide current course first, then from the activity's
        // current course. If neither is set, the value from the fragment arguments is kept.
        if (App.getInstance().currentCourse != null) {
            selectedCourse = App.getInstance().currentCourse;
        } else {
            if (mainActivity != null && mainActivity.currentCourseBean != null) {
                selectedCourse = mainActivity.currentCourseBean;
            }
        }
        // A null course leaves the title empty and asks the user to pick or add a course through
        // the toast.
        if (selectedCourse != null) {
            titleText.setText(selectedCourse.getTitle());
        } else {
            CustomToast customToast = CustomToast.makeText(context, "加载失败，请下拉选择或添加课程后重试~", Toast.LENGTH_LONG);
            customToast.show();
            VdsAgent.showToast(customToast);
        }
        examHintText.setText("距离最近一次考试还有 ");
        // Assigned here, before reloadCourse in onCreateView starts the requests whose failure
        // calls setContentVisible.
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // The middle ad strip is loaded only when a category exists and the app is not in offline
        // mode. The branch that reuses App.admData shows the strip only when that cached list is
        // non-empty.
        if (App.needLoadAdm) {
            if (App.getInstance().currentCategory != null) {
                admContainer.setVisibility(View.VISIBLE);
                if (!App.offlineMode) {
                    loadMiddleAdList(App.getInstance().currentCategory.getCategoryId() + "");
                }
            } else {
                admContainer.setVisibility(View.GONE);
            }

        } else {
            if (App.getInstance().admData != null) {
                if (App.getInstance().admData.getList().size() > 0) {
                    admContainer.setVisibility(View.VISIBLE);
                    admList = new ArrayList<>(App.getInstance().admData.getList());
                    showAdmBanner(admList);

                } else {
                    admContainer.setVisibility(View.GONE);
                }
            }
        }

        scrollView = rootView.findViewById(R.id.home_scrollview);
        freeOpenClassLayout = rootView.findViewById(R.id.free_open_class_ly);
        limitKillLayout = rootView.findViewById(R.id.limit_kill_ly);
        recommendClassLayout = rootView.findViewById(R.id.tuijian_class_ly);
        advertisementView = rootView.findViewById(R.id.advertisement);
        dailyClockLayout = rootView.findViewById(R.id.daily_clock_iv);
        assembleLayout = rootView.findViewById(R.id.home_assemble);
        dailyClockLayout.setOnClickListener(this);
        assembleLayout.setOnClickListener(this);
        //公开课模块
        openClassMoreView = rootView.findViewById(R.id.open_class_more);
        // The "more" link for open classes appears only when the bottom bar has an open class tab
        // to switch to.
        if (mainActivity.getBarAdapter() != null) {
            if (mainActivity.getBarAdapter().hasOpenClassTab()) {
                openClassMoreView.setVisibility(View.VISIBLE);
            }
        }
        openClassMoreView.setOnClickListener(this);

        openClassRecycler = rootView.findViewById(R.id.open_class_rv);
        openClassAdapter = new OpenClassAdapter(context);
        LinearLayoutManager openClassLayoutManager = new LinearLayoutManager(context);
        openClassLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The snap helper stops the horizontal open-class list on one card per fling.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(openClassRecycler);
        openClassRecycler.setLayoutManager(openClassLayoutManager);
        openClassRecycler.setAdapter(openClassAdapter);

        //限时秒模块
        limitTimeListView = rootView.findViewById(R.id.limit_time_lv);
        limitTimeAdapter = new LimitTimeAdapter(context);
        // The unit display setting of the activity's selected course is passed to the timed-sale
        // adapter as a string.
        limitTimeAdapter.setShowUnit(String.valueOf(mainActivity.homeSelectCourse.getIsShowUnit()));
        limitTimeListView.setAdapter(limitTimeAdapter);

        //推荐课程模块
        recommendRecycler = rootView.findViewById(R.id.recommend_class_Rv);
        recommendRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendAdapter = new RecommendAdapter(context);
        recommendRecycler.setAdapter(recommendAdapter);

        //给首页的scrollView设置监听，通过监听的返回值来控制底部导航条的显示全部
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                //首页底部导航栏全部文字显示出来的判断条件为View原始高度的一半
                MainActivity mainActivity = (MainActivity) getActivity();
                // The bottom bar shows all its labels once the page has scrolled half of the
                // fragment's own height. For example, with a view 1600 px tall the switch happens
                // at y = 800. notifyDataSetChanged is called only when the state actually flips,
                // so ordinary scrolling does not rebind the bar on every frame.
                if (y >= getView().getHeight() / 2) {
                    if (!mainActivity.getBarAdapter().isShowAll()) {
                        mainActivity.getBarAdapter().setShowAll(true);
                        mainActivity.getBarAdapter().notifyDataSetChanged();
                    }
                } else if (y < getView().getHeight() / 2) {
                    if (mainActivity.getBarAdapter().isShowAll()) {
                        mainActivity.getBarAdapter().setShowAll(false);
                        mainActivity.getBarAdapter().notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * 热门试卷点击
     */
    final void onHotPaperItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Launches the exam for the tapped paper with the activity's current course id. The
        // position is valid because the list shows at most the first three entries of hotPapers.
        ExamLauncher launcher = new ExamLauncher(mainActivity, 294, "热门试卷", mainActivity.currentCourseBean.getId());
        launcher.start(hotPapers.get(position).getUnitid());
    }

    /**
     * Always builds exactly two pages: the first eight modules and the rest. The indicator grid
     * uses one column per page, so the dots sit in a single row.
     */
    private void setupIconPager() {
        // ViewPager 适配器
        fragments = new ArrayList<>();
        firstPageModels = new ArrayList<>();
        secondPageModels = new ArrayList<>();
        iconPageFragment = new IconPageFragment();
        //前8个放第一页，其余放第二页
        for (int i = 0; i < modules.size(); i++) {
            if (i < 8) {
                firstPageModels.add(modules.get(i));
            } else {
                secondPageModels.add(modules.get(i));
            }
        }
        fragments.add(new IconPageFragment(firstPageModels, mainActivity));
        fragments.add(new IconPageFragment(secondPageModels, mainActivity));
        // getChildFragmentManager needs the fragment to be attached, so when it is detached the
        // pages are built but not bound to the views.
        if (isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            IconPagerAdapter adapter = new IconPagerAdapter(fm, fragments);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, fragments.size());
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            pageIndicatorRecycler.setLayoutManager(gridLayoutManager);
            //自定义指示,从0开始
            iconViewPager.setAdapter(adapter);
            IconPageIndicatorAdapter iconPageIndicatorAdapter = new IconPageIndicatorAdapter(fragments, 0, context);
            pageIndicatorRecycler.setAdapter(iconPageIndicatorAdapter);
            // ViewPager 监听器
            iconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A new indicator adapter is created with the selected page, which is how the
                    // highlighted dot follows the swipe.
                    IconPageIndicatorAdapter adapter = new IconPageIndicatorAdapter(fragments, position, context);
                    pageIndicatorRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
            // Starts on the first page, which matches the initial dot index 0 given to the
            // indicator adapter above.
            iconViewPager.setCurrentItem(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 下拉刷新
     */
    private void refreshHome() {
        swipeRefresh.postDelayed(() -> {
            // The 1 s delay lets the spinner show. canRefresh stays false until the getIndexData
            // request answers or fails, which blocks repeated pulls from sending overlapping reloads.
            if (!CourseUtils.isEmpty(mainActivity.currentCourseBean) && canRefresh) {
                // A pull-to-refresh brings the floating customer-service icon back even if chat
                // was opened from it earlier.
                App.showCustomerIcon = true;
                if (customerFloatIcon != null) {
                    customerFloatIcon.setVisibility(View.VISIBLE);
                }
                // canRefresh is cleared only when a reload is actually sent. Otherwise no callback
                // would ever set it back to true.
                if (!TextUtils.isEmpty(mainActivity.currentCourseBean.getId())) {
                    canRefresh = false;
                    reloadHomeData(false, mainActivity.currentCourseBean.getId());
                }
                loadGzhInfo();
                // The scrolling ads are reloaded on every accepted refresh, under the same code
                // 623912 used in onCreateView.
                loadAdList(App.getInstance().currentCategory.getCategoryId() + "", "scrollBanner", 623912);
            }
            // The spinner is stopped after one second whether or not a reload was started. The
            // reload itself finishes later.
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 21://热门试卷
                hotPapersContainer.setVisibility(View.VISIBLE);
                // At most three papers are shown. For example, five papers give subList(0, 3),
                // while two papers are shown as they are.
                hotExamAdapter.setData(hotPapers.size() > 3 ? hotPapers.subList(0, 3) : hotPapers);
                // 89 dp is the per-row fallback height used when a row cannot be measured.
                setHotPaperContainerHeight(hotExamListView, context, 89);
                break;
            case 124://顶部广告栏
                updateTopBanner();
                break;
            case 10001://中间广告栏布局
                if (middleLeftBannerList.size() > 0) {
                    middleLeftLayout.setVisibility(View.VISIBLE);
                    bannerAdapter.setData(middleLeftBannerList);
                    middleLeftViewPager.setAdapter(bannerAdapter);
                    bannerAdapter.notifyDataSetChanged();
                    middleLeftViewPager.setPageMargin(DensityUtils.dp2px(context, 16));
                    // Auto-scroll and dots are only set up when there are at least two banners. A
                    // single banner shows without an indicator and is not advanced.
                    if (middleLeftBannerList.size() >= 2) {
                        middleLeftViewPager.addOnPageChangeListener(bannerPageChangeListener);
                        addIndicatorDots(middleLeftBannerList.size());
                        // The start position is a multiple of the banner count, so its index
                        // modulo the count is 0 and matches the first dot that addIndicatorDots
                        // enables. For example, with 3 banners it starts at item 3000, and 3000 %
                        // 3 = 0.
                        middleLeftViewPager.setCurrentItem(middleLeftBannerList.size() * 1000);
                        // Schedules the first automatic advance. Each later advance is scheduled
                        // again by bannerPageChangeListener when a page is selected.
                        handler.sendEmptyMessageDelayed(10000, autoScrollDelay);
                    } else {
                        middleLeftViewPager.setCurrentItem(middleLeftBannerList.size());
                    }
                } else {
                    middleLeftLayout.setVisibility(View.GONE);
                }
                break;
            case 10000:
                //广告栏自动轮播
                middleLeftViewPager.setCurrentItem(middleLeftViewPager.getCurrentItem() + 1);
                break;
            case 10002://打卡和拼团入口
                // Only the string "1" enables each entry, so an empty or missing flag from the
                // server hides it.
                updateAssembleBanners("1".equals(signModuleFlag), "1".equals(assembleFlag));
                break;
            case 30802://公开课，限时秒，推荐课程数据加载
                //公开课
                if (openClassList != null && openClassList.size() > 0) {
                    freeOpenClassLayout.setVisibility(View.VISIBLE);
                    openClassAdapter.setData(openClassList);
                    openClassAdapter.notifyDataSetChanged();
                } else {
                    freeOpenClassLayout.setVisibility(View.GONE);
                }
                //限时秒
                if (commodityList != null && commodityList.size() > 0) {
                    limitKillLayout.setVisibility(View.VISIBLE);
                    limitTimeAdapter.setData(commodityList);
                    limitTimeAdapter.notifyDataSetChanged();
                } else {
                    limitKillLayout.setVisibility(View.GONE);
                }
                //推荐课程
                if (videoList != null && videoList.size() > 0) {
                    recommendClassLayout.setVisibility(View.VISIBLE);
                    recommendAdapter.setData(videoList);
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    recommendClassLayout.setVisibility(View.GONE);
                }
                break;
            case 623912://滚动广告栏数据设置
                // scrollBanners can be null here when the reply had no "list", so the null check
                // keeps the notification row hidden instead of failing.
                if (scrollBanners != null && scrollBanners.size() > 0) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    scrollTextView.setList(scrollBanners);
                    scrollTextView.startScroll();
                } else {
                    notificationLayout.setVisibility(View.GONE);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Fixes the list height to the sum of its row heights plus the dividers, so every row is laid
     * out at once rather than through the list's own scrolling.
     */
    public static void setHotPaperContainerHeight(ListView listView, Context context, int
            itemHeightDp) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Every row is built anew with no recycled view, only so that it can be measured.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                //此处防止item布局中的最底层layout不是LinearLayout 出现空指针异常
                try {
                    // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its
                    // natural height.
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                } catch (NullPointerException e) {
                    // If an item fails to measure, itemHeightDp (89 dp here) is counted for it
                    // instead.
                    totalHeight += DensityUtils.dp2px(context, itemHeightDp);
                    FileLogger.logError("HomeFragment", "--setHotPaperContainerHeight----NullPointerException--item布局中的最底层layout不是LinearLayout导致~");
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are getCount() - 1 dividers between rows. For example, with three rows of 240 px
        // and a 2 px divider, the height is 720 + 2 × 2 = 724 px.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    private void updateTopBanner() {
        try {
            if (topBannerList != null && topBannerList.size() > 0) {
                homepageContainer.setVisibility(View.VISIBLE);
                // The indicator is bound to homepageViewPager with the child fragment manager only
                // once. Later refreshes only swap the data.
                if (indicatorInitCount == 0) {
                    indicator.init(getChildFragmentManager(), homepageViewPager);
                    indicatorInitCount++;
                }
                indicator.setViewPager(topBannerList);
                indicator.reset();
                // A single top banner hides the indicator dots. Two or more show them.
                if (topBannerList.size() == 1) {
                    indicator.setVisible(false);
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisible(true);
                    indicator.setVisibility(View.VISIBLE);
                }
            } else {
                //topBannerList等于 零
                homepageContainer.setVisibility(View.GONE);
                indicator.setVisible(false);
            }
        } catch (Exception e) {
            homepageContainer.setVisibility(View.GONE);
            indicator.setVisible(false);
            e.printStackTrace();
        }
    }

    public void showAdmBanner(ArrayList<ADMData.ListBean> beans) {
        //广告栏布局（自定义广告栏）
        if (beans != null) {
            if (beans.size() > 0) {
                // Once real ads are shown, the flag is cleared so that other code can reuse
                // App.admData instead of requesting again. The flag is set before the isAdded
                // check, so it changes even when the fragment is detached.
                App.needLoadAdm = false;
                if (!isAdded()) return;
                admContainer.setVisibility(View.VISIBLE);
                admIndicator.init(getChildFragmentManager(), admViewPager);
                admIndicator.setData(beans, R.layout.fragment_am, this);
                admIndicator.reset();
                // The indicator view is made GONE, while setVisible still records whether dots
                // apply: false for one ad, true for more.
                admIndicator.setVisibility(View.GONE);
                if (beans.size() == 1) {
                    admIndicator.setVisible(false);
                } else {
                    admIndicator.setVisible(true);
                }
            } else {
                admContainer.setVisibility(View.GONE);
                admIndicator.setVisible(false);
            }
        } else {
            admContainer.setVisibility(View.GONE);
            admIndicator.setVisible(false);
        }
    }

    private void showCourseDropdown() {
        // The popup gets the activity's course data and the current title text so that it can mark
        // the course that is shown.
        CoursePopupWindow window = new CoursePopupWindow(mainActivity, mainActivity.homeSelectCourse, titleText.getText().toString());
        window.showAsDropDown(titleBarLayout);
        setTitleArrow(true);
        // The title arrow points up while the popup is open and turns back down when the popup is
        // dismissed in any way.
        window.setOnDismissListener(() -> setTitleArrow(false));
    }

    /**
     * @param isUp 是否向上
     */
    public void setTitleArrow(boolean isUp) {
        if (isUp) {
            //向上箭头
            Drawable upDrawable = ContextCompat.getDrawable(context, R.mipmap.tab_icon_pullup);
            // setCompoundDrawables draws nothing unless the drawable's bounds are set, so the
            // bounds are set from the drawable's minimum size.
            upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, upDrawable, null);
            // isTitleArrowUp is public, so other code can read which arrow is shown.
            isTitleArrowUp = true;
        } else {
            //向下箭头
            Drawable dropDownDrawable = ContextCompat.getDrawable(context, R.mipmap.tab_icon_pulldown);
            dropDownDrawable.setBounds(0, 0, dropDownDrawable.getMinimumWidth(), dropDownDrawable.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, dropDownDrawable, null);
            isTitleArrowUp = false;
        }
    }

    /**
     * 显示老师和备考群弹窗
     *
     * @param teacherInfo 老师信息
     * @param type        1：teacher_message 图片 2：teacher_message_prepare 图片
     */
    private void showWxAttentionDialog(TeacherInfo teacherInfo, int type) {
        CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_two, null), R.style.MyDialogStyle);
        NetworkImageView wxCode = dialog.findViewById(R.id.wx_code);
        ImageView teacherIv = dialog.findViewById(R.id.iv_teacher);
        // The QR code image is loaded from the teacher info's URL. Type 1 or 2 chooses the heading
        // image, and any other type keeps the layout default.
        wxCode.setImageUrl(teacherInfo.getQrcode(), App.imageLoader);
        if (type == 1) {
            teacherIv.setImageResource(R.mipmap.teacher_message);
        } else if (type == 2) {
            teacherIv.setImageResource(R.mipmap.teacher_message_prepare);
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.copy_wx_dialog_animation);
        }
        // The dialog is new in this method, so it is shown right away. The buttons are wired after
        // it is shown.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> openHeadmasterWx(dialog, teacherInfo, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissWxAttentionDialog(dialog, v));
    }

    final void openHeadmasterWx(CustomDialog dialog, TeacherInfo teacherInfo, View v) {
        dialog.dismiss();
        // Dismisses first, then opens the headmaster screen with the WeChat id from the same
        // TeacherInfo that filled the dialog.
        HeadmasterActivity.start(context, teacherInfo.getWeixinhao());
    }

    static final void dismissWxAttentionDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 公众号弹窗
     */
    public static void showGzhDialog(AppGZHInfo gzhInfo, Context context, ImageView wxIcon, boolean showGzhModal) {
        // A static helper, so callers pass the context and the icon to animate. showGzhModal
        // decides whether the "don't show again" row appears.
        CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        }
        if (!dialog.isShowing()) {
            dialog.show();// 展示弹窗
        }
        ImageView noDisplayImg = dialog.findViewById(R.id.no_display_img);
        LinearLayout noDisplay = dialog.findViewById(R.id.no_display);
        NetworkImageView qrCodeImage = dialog.findViewById(R.id.qr_code_niv);
        String gzhName = "";
        TextView textView = dialog.findViewById(R.id.id_title);
        // The name and QR code are filled only when gzhInfo is present. Without it the dialog
        // keeps the layout defaults. An empty name falls back to the built-in account name.
        if (!CourseUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !CourseUtils.isEmpty(gzhInfo.getQrCode())) {
                qrCodeImage.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            if (!"".equals(gzhInfo.getGzhName()) && !CourseUtils.isEmpty(gzhInfo.getGzhName())) {
                gzhName = gzhInfo.getGzhName();
            } else {
                gzhName = "智学宝";
            }
            textView.setText(gzhName);
        }
        LinearLayout linearLayout = dialog.findViewById(R.id.wx_breakPackage);
        linearLayout.setVisibility(View.VISIBLE);
        if (showGzhModal) {
            noDisplay.setVisibility(View.VISIBLE);
            // Tapping the row toggles the selected state of its image. That state is read only
            // when the dialog is closed with the close button.
            noDisplay.setOnClickListener(v -> toggleSelected(noDisplayImg, v));
        }

        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> onGzhDialogConfirm(dialog, context, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> playSelectedAnimation(dialog, noDisplayImg, wxIcon, v));
    }

    static final void toggleSelected(ImageView noDisplayImg, View v) {
        if (noDisplayImg.isSelected()) {//isSelect返回值默认为false
            noDisplayImg.setSelected(false);
        } else {
            noDisplayImg.setSelected(true);
        }
    }

    static final void onGzhDialogConfirm(CustomDialog dialog, Context context, View v) {
        dialog.dismiss();
        //显示微信复制对话框
        showCopySuccessDialog(context, new ConfirmDialog.DialogButtonListener() {
            @Override
            public void onClick(int btnResId, View v) {
                HomeFragment.openWeChatPublicAccount(context);
            }
        });

    }

    static final void playSelectedAnimation(CustomDialog dialog, ImageView noDisplayImg, ImageView target, View v) {
        dialog.dismiss();
        // If the opt-out was ticked, the home fragment tells the server not to show the prompt
        // again (request 337010).
        if (noDisplayImg.isSelected()) {//isSelect返回值默认为false
            HomeFragment homeFragment = mainActivity.homeFragment; // the attached home page, which can post
            homeFragment.postGzhModalNoPrompt();
        }
        // Plays on the official-account icon as the dialog closes, to point at where the account
        // can be found again.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f);

        RotateAnimation rotateAnimation = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        // 500 / 3 is integer division, so each swing lasts 166 ms. With 6 repeats in reverse mode
        // the rotation runs 7 times, about 1162 ms, so the icon wobbles left and right while the
        // 1000 ms scale to 110% plays.
        rotateAnimation.setDuration(500 / 3);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(6);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        target.startAnimation(set);
    }

    /**
     * 显示公众号复制成功弹窗
     */
    public static void showCopySuccessDialog(Context context, ConfirmDialog.DialogButtonListener listener) {
        View view = View.inflate(context, R.layout.dialog_wx_public_fcb, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView winMessage = view.findViewById(R.id.id_message);
        // The message tells the user the account name has been copied and to search for it in
        // WeChat.
        winMessage.setText("已成功复制“智学宝”公众号了！\n快去打开微信，粘贴搜索公众号吧！\n关注公众号免费领取学习资料～");
        view.findViewById(R.id.id_commit).setOnClickListener(v -> onCopyDialogAction(dialog, listener, v));
        view.findViewById(R.id.id_cancel).setOnClickListener(v -> dismissOnTap(dialog, v));
        dialog.show();
    }

    /**
     * The dialog is dismissed before the listener runs, so whatever the listener opens is not
     * covered by it.
     */
    static final void onCopyDialogAction(CustomDialog dialog, ConfirmDialog.DialogButtonListener listener, View v) {
        dialog.dismiss();
        listener.onClick(R.id.id_cancel, v);
    }

    static final void dismissOnTap(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    private void showNewUserDialog() {
        CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_new_user, null), R.style.MyDialogStyle);
        NetworkImageView background = dialog.findViewById(R.id.newuser_background);
        // Background image URL taken from the "newUserCoupon" field of the last getIndexData
        // reply.
        background.setImageUrl(newUserCouponImage, App.imageLoader);
        dialog.show();
        // One button opens the coupon page. The other two only dismiss the dialog.
        dialog.findViewById(R.id.check_ll).setOnClickListener(v -> openCouponPage(dialog, v));
        dialog.findViewById(R.id.ikonw_ll).setOnClickListener(v -> dismissRefreshDialog(dialog, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissOnClose(dialog, v));

    }

    final void openCouponPage(CustomDialog dialog, View v) {
        dialog.dismiss();
        startActivity(new Intent(context, MyCouponActivity.class));
    }

    static final void dismissRefreshDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    static final void dismissOnClose(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 复制公众号名称并跳转到微信
     */
    public static void openWeChatPublicAccount(Context context) {
        // Shortcut that passes an empty name.
        copyPublicAccountAndOpenWeChat(context, "");
    }

    /**
     * 复制公众号名称并打开微信
     */
    public static void copyPublicAccountAndOpenWeChat(Context context, String name) {
        // Chooses the account name that is copied to the clipboard. The name parameter is not used
        // when building the text.
        String appName;
        if ("1414".equals("1016")) {
            appName = "启航学苑";
        } else {
            appName = "智学宝";
        }
        // If WeChat is not installed, only a toast is shown and nothing is copied.
        if (BaseActivity.wxApi.isWXAppInstalled()) {//如果安装了微信
            CustomToast customToast = CustomToast.makeText(context, "公众号已复制，请搜索关注~", Toast.LENGTH_LONG);
            customToast.show();
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy and the launch both happen only when the clipboard service is available.
            // The success toast is shown before this check.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, appName + "公众号"));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens WeChat's launcher activity directly by its component name.
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } else {
            CustomToast customToast = CustomToast.makeText(context, "您的设备未安装微信，\n建议您安装微信后重试~", Toast.LENGTH_LONG);
            customToast.show();
        }
    }

    /**
     * 显示微信授权 / 查收消息弹窗
     */
    public static void showAuthorizedDialog(Context context, String name, boolean isMessage) {
        // A static helper. isMessage chooses between the "check your message" text and the
        // "confirm authorization" text, and the same choice steers the button in
        // onAuthorizedAction.
        CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_authorized_info_new, null), R.style.MyDialogStyle);
        dialog.show();
        TextView title = dialog.findViewById(R.id.id_title);
        TextView message = dialog.findViewById(R.id.id_message);
        TextView btn = dialog.findViewById(R.id.btn_tv);
        TextView gzh_title = dialog.findViewById(R.id.gzh_title);
        // An empty name keeps the title from the layout. onResume passes "" when gzhInfo is
        // missing or its name is empty.
        if (!"".equals(name)) {
            gzh_title.setText(name);
        }
        if (isMessage) {
            title.setText("查收消息");
            message.setText("你将收到一条微信服务消息\n请注意查收～");
            btn.setText("去微信查收");
        } else {
            title.setText("确认授权");
            message.setText("在微信消息授权，点击\n【确认授权】后才能收到消息");
            btn.setText("去微信授权");
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> onAuthorizedAction(dialog, isMessage, context, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissAuthorizedDialog(dialog, v));
    }

    static final void onAuthorizedAction(CustomDialog dialog, boolean isMessage, Context context, View v) {
        dialog.dismiss();
        // In message mode WeChat is opened directly. In authorization mode the account name is
        // copied first by openWeChatPublicAccount, which also checks that WeChat is installed.
        if (isMessage) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn2 = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn2);
            context.startActivity(intent);
        } else {
            openWeChatPublicAccount(context);
        }
    }

    static final void dismissAuthorizedDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        String gzhName = "";
        // gzhName stays "" unless gzhInfo is loaded and has a non-empty name.
        if (!CourseUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                gzhName = gzhInfo.getGzhName();
            }
        }
        // The authorization result is consumed here: 1 shows the message dialog, 0 shows the
        // authorize dialog, and resetting it to -1 makes each result show only once.
        if (WxConfig.authorizeResult == 1) {
            HomeFragment.showAuthorizedDialog(context, gzhName, true);
            WxConfig.authorizeResult = -1;
        } else if (WxConfig.authorizeResult == 0) {
            HomeFragment.showAuthorizedDialog(context, gzhName, false);
            WxConfig.authorizeResult = -1;
        }
        // The notice guide opens only when notifications are off, the settings use guide type 2,
        // and the manager allows it for the value 1.
        if (mainActivity != null && !mainActivity.isNotificationEnabled(context) &&
                AppSettingsManager.getInstance().getNoticeGuideType(context) == 2 && AppSettingsManager.getInstance().canShowNoticeGuide(context, 1)) {
            mainActivity.showNoticeDialog();
        }
    }

    /**
     * 上传通知状态
     *
     * @param noticeAuthorityCurrent 当前通知权限状态，"0" 或 "1"
     */
    public void uploadNoticeAuthority(String noticeAuthorityCurrent) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        // An empty state is sent as "1". syncNoticeAuthority always passes "0" or "1".
        params.put("state", TextUtils.isEmpty(noticeAuthorityCurrent) ? "1" : noticeAuthorityCurrent);

        HttpUtil.send(context, tag, App.baseUrl + "/userInfo/addUserAppAuthority", "添加用户app消息权限",
                params, response -> {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        // Only a success reply records the uploaded state and the last value, so a
                        // failed upload is retried on the next syncNoticeAuthority.
                        if (errcode == 0) {
                            //添加通知权限
                            AppSettingsManager.getInstance().setNoticeUploaded(context);
                            //记录更新上次通知权限
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isOpenNoticeAuthorityLast", noticeAuthorityCurrent).apply();
                            FileLogger.logDebug(tag, "HomeFragment------>上传用户通知权限记录成功");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }, error -> {
                    dismissLoading();
                    showNetworkError();
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv:
                showCourseDropdown();
                break;
            case R.id.wx_iv:
                showGzhDialog(gzhInfo, context, wxIcon, "1".equals(showGzhModal)); // opt-out offered while the server prompts
                break;
            case R.id.customer_service_iv:
                startUdeskChat();
                break;
            case R.id.id_to_customer:
                // Chat opened from the floating icon hides that icon for the whole app until the
                // next pull-to-refresh.
                App.showCustomerIcon = false;
                if (customerFloatIcon != null) {
                    customerFloatIcon.setVisibility(View.GONE);
                }
                startUdeskChat();
                break;
            case R.id.open_guess_wrong:
                if (App.getInstance().currentCourse != null) {
                    // Starts the practice exam for the app's current course with the fixed code 30
                    // and unit "-5". Nothing happens when no course is set.
                    ExamLauncher launcher = new ExamLauncher(mainActivity, 30,
                            "针对性练习", App.getInstance().currentCourse.getId());
                    launcher.start("-5");
                }
                break;
            case R.id.more_course_tv:
                // App.currentTab is updated together with the shown fragment so that the two stay
                // in step.
                App.currentTab = 4;
                mainActivity.showFragment(4);
                break;
            case R.id.no_network_refresh:
                if (App.getInstance().currentCourse != null) {
                    // Retries the full home load for the current course. If no course is set, the
                    // no-network layout stays.
                    reloadCourse(App.getInstance().currentCourse.getId());
                }
                break;
            case R.id.free_ll:
                // Each entry passes its own TeacherInfo and its heading type: 1 for the
                // free-source info, 2 for the teacher.
                showWxAttentionDialog(freeSourceInfo, 1);
                break;
            case R.id.teacher_ll:
                showWxAttentionDialog(teacherInfo, 2);
                break;
            case R.id.home_customer_service:
                JumpHelper.getInstance().openCustomerService(context);
                break;
            //滚动广告点击
            case R.id.text_scroll_stv:
                // The ad that was tapped is the one the marquee is currently showing, found by its
                // position in scrollBanners.
                ViewPagerBanner viewPagerBanner = scrollBanners.get(scrollTextView.getPosition());
                JumpHelper.getInstance().jump(context, new JumpParam(viewPagerBanner));
                break;
            //每日一打卡
            case R.id.daily_clock_iv:
                // Launches the release build of the WeChat mini program at the sign-in path. That
                // path may have been replaced by the server's "miniAddress" in loadIndexData.
                if (BaseActivity.wxApi != null) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = WxConfig.miniProgramId; // 填小程序原始id
                    req.path = WxConfig.signPath; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    BaseActivity.wxApi.sendReq(req);
                } else {
                    showToast(R.string.unknown_error);
                }

                break;
            case R.id.home_assemble:
                //高效助手入口
                if (BaseActivity.wxApi != null) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = WxConfig.miniProgramId; // 填小程序原始id
                    // Same launch as the sign-in entry, but with the assemble path, which
                    // loadIndexData may set from "miniAssemble".
                    req.path = WxConfig.assemblePath; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    BaseActivity.wxApi.sendReq(req);
                } else {
                    showToast(R.string.unknown_error);
                }
                break;
            //首页公开课全部
            case R.id.open_class_more:
                if (!NetworkChecker.isConnected(context)) {
                    showNetworkError();
                } else {
                    // Opens MainActivity again with showtag 9 rather than switching tabs inside
                    // this fragment. It is only done when a network is connected.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 9);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void startUdeskChat() {
        //没有网络不允许进入
        if (!NetworkChecker.isConnected(getActivity())) {
            dismissLoading();
            showToast(R.string.network_error);
        } else {
            String userId = App.getUser(context).getUid();
            Map<String, String> info = new HashMap<>();
            info.put("sdk_token", userId);//注意sdk_token必填
            info.put("nick_name", App.getUser(context).getNickname());
            info.put("cellphone", App.getUser(context).getUsername());
            info.put("description", "用户");
            UdeskConfig.Builder builder = new UdeskConfig.Builder();
            builder.setdefaultUserInfo(info);
            UdeskSDKManager.getInstance().entryChat(context, builder.build(), userId);
        }
    }

    /**
     * 更新打卡和高效助手入口的View显示
     *
     * @param isSignIn   是否显示每日打卡入口
     * @param isAssemble 是否显示高效助手入口
     */
    private void updateAssembleBanners(boolean isSignIn, boolean isAssemble) {
        // Both entries use the short images side by side, and a single entry uses the long image.
        // When neither is enabled no branch runs and the visibility of both stays as it was.
        if (isSignIn && isAssemble) {
            dailyClockLayout.setBackgroundResource(R.mipmap.daily_clock_img);
            assembleLayout.setBackgroundResource(R.mipmap.assemble_img);
            dailyClockLayout.setVisibility(View.VISIBLE);
            assembleLayout.setVisibility(View.VISIBLE);
        } else if (isSignIn && !isAssemble) {
            dailyClockLayout.setBackgroundResource(R.mipmap.daily_clock_long_img);
            dailyClockLayout.setVisibility(View.VISIBLE);
            assembleLayout.setVisibility(View.GONE);
        } else if (!isSignIn && isAssemble) {
            assembleLayout.setBackgroundResource(R.mipmap.assemble_long_img);
            dailyClockLayout.setVisibility(View.GONE);
            assembleLayout.setVisibility(View.VISIBLE);
        }
        // The whole strip is hidden when BannerVisibilityHelper says so for 0 or when neither
        // entry is enabled.
        if (BannerVisibilityHelper.shouldHide(0) || !(isSignIn || isAssemble)) {
            advertisementView.setVisibility(View.GONE);
        } else {
            advertisementView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 向中部广告栏的指示器中添加圆点
     *
     * @param count 圆点个数
     */
    private void addIndicatorDots(int count) {
        // Old dots are removed first, so calling this again for a new banner count leaves exactly
        // count dots.
        indexContainer.removeAllViews();
        ImageView dot;
        for (int i = 0; i < count; i++) {
            dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot after the first gets a 3 dp left margin, so the gaps fall only between
            // dots.
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(context, 3);
            }
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.homefragment_bottom_indicator);
            dot.setEnabled(false);
            // Only the first dot starts enabled, which matches the start position chosen in
            // handleMessage 10001.
            if (i == 0) {
                dot.setEnabled(true);
            }
            indexContainer.addView(dot);
        }
    }

    ViewPager.OnPageChangeListener bannerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Raw positions are reduced modulo the banner count. For example, with 3 banners,
            // moving from 3001 to 3002 switches dot 1 off and dot 2 on.
            indexContainer.getChildAt(currentBannerIndex % middleLeftBannerList.size()).setEnabled(false);
            indexContainer.getChildAt(position % middleLeftBannerList.size()).setEnabled(true);
            currentBannerIndex = position;
            // Any pending advance is dropped before a new one is queued, so there is only one
            // 10000 message at a time and each page stays on screen for the full delay.
            if (handler.hasMessages(10000)) {
                handler.removeMessages(10000);
            }
            handler.sendEmptyMessageDelayed(10000, autoScrollDelay);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // While the user drags, no automatic advance is pending. When the drag ends or the
            // pager settles, a new delayed advance is queued.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // 手指按在ViewPager上面，马上不再发送自动滚动消息
                if (handler.hasMessages(10000)) {
                    handler.removeMessages(10000);
                }
            } else {
                // 手指松开后，延迟设定的时间再重新发送自动滚动消息，
                // 避免刚切换完成的那一页只停留很短的时间
                handler.sendEmptyMessageDelayed(10000, autoScrollDelay);
            }
        }
    };

    @Override
    public void setCurrentIndex(int index) {
        selectedIndex = index;
    }

    /**
     * 获取首页展示数据
     */
    @SuppressLint("SetTextI18n")
    public void loadIndexData(String courseId, boolean isInit) {
        // The session, uid, market and course id identify the user and course. The template and
        // category ids come from the app's current category.
        Map<String, Object> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        params.put("courseId", courseId);
        //添加模块模板id判断
        params.put("templateId", String.valueOf(App.getInstance().currentCategory.getTemplateId()));
        if (App.getInstance().currentCategory != null) {
            params.put("categoryId", App.getInstance().currentCategory.getCategoryId() + "");
        }

        if (isInit) {
            // Only the initial load shows the loading dialog. A pull-to-refresh relies on the
            // swipe spinner.
            showLoading(false);
        }
        params.put("isUpdate", "1");
        HttpUtil.send(context, tag, App.baseUrl + "/index/getIndexData", "【首页】获取首页展示数据",
                params, response -> {
                    dismissLoading();
                    // Re-enables pull-to-refresh as soon as any reply arrives, before it is
                    // parsed.
                    canRefresh = true;
                    // A successful reply while in offline mode leaves offline mode, hides the
                    // offline layout and reloads the home course list.
                    if (App.offlineMode) {
                        App.offlineMode = false;
                        MainActivity.offlineLayout.setVisibility(View.GONE);
                        mainActivity.loadHomeCourse(1);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            setContentVisible(true);
                            signModuleFlag = jsonObject.optString("isSignModule");
                            assembleFlag = jsonObject.optString("isAssemble");
                            //小程序页面路径
                            if ("1".equals(signModuleFlag)) {
                                String signAddress = jsonObject.optString("miniAddress");
                                if (!TextUtils.isEmpty(signAddress)) {
                                    WxConfig.signPath = signAddress;
                                }
                            }
                            if ("1".equals(assembleFlag)) {
                                String assembleAddress = jsonObject.optString("miniAssemble");
                                if (!TextUtils.isEmpty(assembleAddress)) {
                                    WxConfig.assemblePath = assembleAddress;
                                }
                            }
                            // The assemble entries are updated through the handler as soon as both
                            // flags are read.
                            handler.obtainMessage(10002).sendToTarget();
                            newUserCouponImage = jsonObject.optString("newUserCoupon");//新用户弹窗图片
                            //是否显示公众号
                            showGzhModal = jsonObject.optString("isShowGZHModal");
                            //广告相关推荐轮播图
                            topAdType = jsonObject.optString("topAdType");
                            middleAdType = jsonObject.optString("middleAdType");
                            middleLeftAdType = jsonObject.optString("middleLeftAdType");

                            Gson gson = new Gson();
                            freeSourceInfo = gson.fromJson(jsonObject.optString("freeSourceInfo"), TeacherInfo.class);
                            teacherInfo = gson.fromJson(jsonObject.optString("teacherInfo"), TeacherInfo.class);
                            // modules is replaced on every reply, so updateModuleIcons and the
                            // click listener always see the latest list.
                            modules = new ArrayList<>();
                            JSONArray modelArray = jsonObject.optJSONArray("moduleList");
                            if (modelArray != null) {
                                Model module;
                                for (int i = 0; i < modelArray.length(); ++i) {
                                    module = gson.fromJson(modelArray.opt(i).toString(), Model.class);
                                    modules.add(module);
                                }
                            }
                            JSONArray tryVideoArray = jsonObject.optJSONArray("tryVideoList");
                            if (tryVideoArray != null) {
                                tryVideos = new ArrayList<>();
                                TryVideo tryVideo;
                                for (int i = 0; i < tryVideoArray.length(); ++i) {
                                    tryVideo = gson.fromJson(tryVideoArray.optJSONObject(i).toString(), TryVideo.class);
                                    tryVideos.add(tryVideo);
                                }
                            }

                            if (topBanners != null && topBanners.size() > 0) {
                                topBannerList.addAll(topBanners);
                            }
                            if (middleLeftBanners != null && middleLeftBanners.size() > 0) {
                                middleLeftBannerList.addAll(middleLeftBanners);
                            }
                            JSONArray jsonArray = jsonObject.optJSONArray("adList");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject tempJsonObject;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    tempJsonObject = jsonArray.optJSONObject(i);
                                    ViewPagerBanner viewPagerBanner = gson.fromJson(tempJsonObject.toString(), ViewPagerBanner.class);
                                    // Ads without an image link are skipped. The rest are sorted
                                    // into the top or middle-left list by their position field.
                                    if (!TextUtils.isEmpty(tempJsonObject.optString("imgLink"))) {
                                        if ("topBanner".equals(viewPagerBanner.getPosition())) {
                                            //广告TOP
                                            if (topBanners.size() > 0) {
                                                if ("0".equals(topAdType)) {
                                                    topBannerList.add(viewPagerBanner);
                                                }
                                            } else {
                                                topBannerList.add(viewPagerBanner);
                                            }
                                        } else if ("middleLeftBanner".equals(viewPagerBanner.getPosition())) {
                                            //广告MIDDLE
                                            if (middleLeftBanners.size() > 0) {
                                                if ("0".equals(middleLeftAdType)) {
                                                    middleLeftBannerList.add(viewPagerBanner);
                                                }
                                            } else {
                                                middleLeftBannerList.add(viewPagerBanner);
                                            }
                                        }
                                    }
                                }
                            }
                            // Posted only after both banner lists are complete, so handleMessage
                            // 124 and 10001 read the final lists.
                            handler.sendEmptyMessage(124);
                            handler.sendEmptyMessage(10001);
                            if (!TextUtils.isEmpty(teacherInfo.getHeadImg())) {
                                teacherHead.setImageUrl(teacherInfo.getHeadImg(), App.imageLoader);
                                teacherLayout.setVisibility(View.VISIBLE);
                            } else {
                                teacherLayout.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(freeSourceInfo.getWeixinhao())) {
                                freeLayout.setVisibility(View.VISIBLE);
                            } else {
                                freeLayout.setVisibility(View.GONE);
                            }

                            int examDay = jsonObject.optInt("examDay");// 考试天数
                            examDayText.setText(examDay + "");
                            examDayUnitText.setText(" 天");
                            updateModuleIcons();
                            // The new-user dialog is shown once per account. The per-user flag is
                            // set to "0" after the first check, whether or not the dialog
                            // appeared.
                            if ("1".equals(App.getUser(context).getIsNewRegister())) {
                                // 新用户
                                String isFirstNewUer = preferences.getString("isNewRegister", "1");
                                if ("1".equals(isFirstNewUer)) {
                                    showNewUserDialog();
                                }
                                preferences.edit().putString("isNewRegister", "0").apply();
                            }
                            // When the server asks for the account prompt, the default-preferences
                            // flag "isOpenApp" is cleared once.
                            if (("1").equals(showGzhModal)) {
                                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isOpenApp", true)) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isOpenApp", false).apply();
                                }
                            }
                        } else if (40051 == errcode) {
                            // Error code 40051 hands the current session id to onSessionExpired.
                            onSessionExpired(App.getUser(context).getSessionid());
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failure also re-enables pull-to-refresh. What code 1 adds in
                    // onRequestFailed is the network-error toast.
                    canRefresh = true;
                    onRequestFailed(1);
                });
    }

    /**
     * 首页数据2 的接口请求例如 限时秒 公开课
     */
    public void loadIndexDataTwo(Boolean isInit) {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        params.put("from", "androidapp");
        // The reply is handled under code 30802, which parses the open class, timed-sale and
        // recommended lists.
        request(App.baseUrl + "/index/getIndexDataTwo", "获取首页数据2", params, 30802, true, isInit);

    }

    public void loadMiddleAdList(String categoryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "middleBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        params.put("courseid", mainActivity.currentCourseBean.getId());
        showLoading(false);
        HttpUtil.send(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表",
                params, response -> {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The list is reset to the preferred ads before merging, so repeated
                        // replies do not pile up entries.
                        admList.clear();
                        admList.addAll(admListBeans);
                        if (jsonObject.optInt("errcode") == 0) {
                            ADMData data = new Gson().fromJson(response, ADMData.class);
                            // When there are preferred ads, server ads are added only if
                            // middleAdType is "0". With no preferred ads, every server ad is used.
                            if (admListBeans.size() > 0) {
                                if ("0".equals(middleAdType)) {
                                    if (!CourseUtils.isEmpty(data.getList())) {
                                        admList.addAll(data.getList());
                                    }
                                }
                            } else {
                                if (!CourseUtils.isEmpty(data.getList())) {
                                    admList.addAll(data.getList());
                                }
                            }
                            // A non-empty result is also cached in App.admData for other screens
                            // to reuse.
                            if (admList.size() > 0) {
                                App.getInstance().admData = new ADMData();
                                App.getInstance().admData.setList(admList);
                                showAdmBanner(admList);
                            } else {
                                admContainer.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoading();
                    showNetworkError();
                });
    }

    public void loadAdList(String categoryId, String type, int what) {
        // Nothing is requested until the activity has a course with a non-empty id, because the
        // request needs that id.
        if (mainActivity.currentCourseBean == null || TextUtils.isEmpty(mainActivity.currentCourseBean.getId())) return;
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        params.put("courseid", mainActivity.currentCourseBean.getId());
        showLoading(false);
        request(App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, what, true, false);
    }

    /**
     * 获取公众号信息
     */
    public void loadGzhInfo() {
        // Without a current category nothing is requested and gzhInfo keeps its previous value.
        if (App.getInstance().currentCategory == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        request(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, false);
    }

    public void postGzhModalNoPrompt() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        // Sent after the user ticks "don't show again" and closes the account dialog. It needs
        // both a current course and a current category.
        params.put("courseId", App.getInstance().currentCourse.getId());
        params.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        request(App.baseUrl + "/index/gzhModalNoPrompt", "【首页】公众号弹窗不在提示", params, 337010, false, false);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int what) throws Exception {
        switch (what) {
            case 21://热门试卷
                JSONArray hotPaperArray = jsonObject.optJSONArray("unitlist");
                // hotPapers is rebuilt only when the reply has units. An empty reply hides the
                // section and keeps the old list.
                if (hotPaperArray != null && hotPaperArray.length() > 0) {
                    hotPapers = new ArrayList<HotPaper>();
                    HotPaper hotPaper;
                    for (int i = 0; i < hotPaperArray.length(); ++i) {
                        hotPaper = new Gson().fromJson(hotPaperArray.optJSONObject(i).toString(), HotPaper.class);
                        if (hotPaper != null) {
                            hotPapers.add(hotPaper);
                        }
                    }
                    if (hotPapers != null && hotPapers.size() > 0) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                } else {
                    FileLogger.logInfo(tag, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    hotPapersContainer.setVisibility(View.GONE);
                }
                break;
            case 819://免费试听
                freeVideoList = (new Gson()).fromJson(jsonObject.toString(), FreeVideoList.class);
                // A missing or empty list hides the free-audition section. Otherwise a new adapter
                // is built for each reply.
                if (freeVideoList == null || freeVideoList.getList() == null || freeVideoList.getList().size() <= 0) {
                    freeAuditionContainer.setVisibility(View.GONE);
                } else {
                    freeAuditionContainer.setVisibility(View.VISIBLE);
                    FreeVideoAdapter adapter = new FreeVideoAdapter(freeVideoList);
                    freeAuditionRecycler.setAdapter(adapter);
                    adapter.setOnItemClickListener((view, position) -> onFreeVideoItemClick(view, position));
                }
                break;
            //更新滚动轮播广告栏
            case 623912:
                // Gson returns null for the empty string that optString gives when "list" is
                // missing, so scrollBanners can be null after this.
                scrollBanners = new Gson().fromJson(jsonObject.optString("list"), new TypeToken<List<ViewPagerBanner>>() {
                }.getType());
                handler.obtainMessage(623912).sendToTarget();
                break;
            case 337009://公众号信息
                // Stored only. The dialogs read it later when the icon is tapped or in onResume.
                gzhInfo = new Gson().fromJson(jsonObject.toString(), AppGZHInfo.class);
                break;
            //公开课，限时秒，推荐课程
            case 30802:
                Gson gson = new Gson();
                // Each list is parsed from its own key. A missing key leaves that list null, and
                // handleMessage 30802 then hides the matching section.
                openClassList = gson.fromJson(jsonObject.optString("openList"), new TypeToken<List<PublicClassData.ListBean>>() {}.getType());
                commodityList = gson.fromJson(jsonObject.optString("commodityList"), new TypeToken<List<IndexDataTwo.commodityList>>() {}.getType());
                videoList = gson.fromJson(jsonObject.optString("videoList"), new TypeToken<List<IndexDataTwo.videoList>>() {}.getType());
                handler.obtainMessage(30802).sendToTarget();
                break;
            default:
                super.handleJsonResponse(jsonObject, what);
                break;

        }
    }

    /**
     * 试听播放事件
     */
    final void onFreeVideoItemClick(View view, int position) {
        // Trial-login users are sent to the login screen. Other users play the tapped video by its
        // term id and grade.
        if (!App.isTryLogin) {
            Intent intent = PlayFreeVideoActivityNew.newIntent(context);
            intent.putExtra("termid", freeVideoList.getList().get(position).getTermid());
            intent.putExtra("grad", freeVideoList.getList().get(position).getGrad());
            startActivity(intent);
        } else {
            if (mainActivity != null) {
                LoginNavigator.toLogin(mainActivity);
            } else {
                LoginNavigator.toLogin(getContext());
            }
        }
    }

    @Override
    protected void onRequestFinished(int what) {
        dismissLoading();
    }

    @Override
    protected void onRequestFailed(int what) {
        // Any reported failure hides the content and shows the no-network layout. Only code 1,
        // used by getIndexData, adds the toast.
        dismissLoading();
        setContentVisible(false);
        if (what == 1) {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (indicator != null) {
            indicator.reset();
        }
        // The scroll listener is removed and the bar is set back to short labels, because once
        // this fragment is gone no scroll event could reset it.
        scrollView.setScrollViewListener(null);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getBarAdapter() != null) {
            mainActivity.getBarAdapter().setShowAll(false);
            mainActivity.getBarAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 打开助力活动（微信小程序的助力页，带活动 id）
     */
    public static void openHelpActivity(Context context, String zfActivityId) {
        if (BaseActivity.wxApi != null) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WxConfig.miniProgramId;
            // An empty or null id opens the plain help page. For example, the id "42" gives
            // "pages/help/index?activityId=42".
            req.path = "pages/help/index" + (zfActivityId == null || zfActivityId.isEmpty() ? "" : "?activityId=" + zfActivityId);
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            BaseActivity.wxApi.sendReq(req);
        } else {
            CustomToast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开默认的助力活动页
     */
    public static void openDefaultHelpActivity(Context context) {
        // Passes "", which opens the help page without an activity id.
        openHelpActivity(context, "");
    }
}
