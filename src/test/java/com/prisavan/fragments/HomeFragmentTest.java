/*
 * Runs the main screen's home page for an exam against the test server and checks what index data
 * puts on it: the countdown, banners, module icons, cards, notices, ads, trial videos and course
 * lists, plus the screens or requests each tap leads to. home saves an optional default course in
 * the user's preferences, fetches the exam's courses, starts MainActivity with them and waits
 * until the home fragment shows its countdown. The remaining helpers read and tap views of
 * whatever fragment is shown at the time. Several tests point App.baseUrl at a closed port to make
 * loads fail, then point it back at the test server.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.question.QuestionAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    /**
     * Set by the login before each test; its uid names the preferences file and is the token
     * expected by customer service.
     */
    private Account account;
    private MainActivity main;

    @Before
    public void logIn() {
        account = login();
        // Reset before every test, so each test starts MainActivity from the same pending-tab
        // value.
        App.pendingTab = -1;
    }

    /** Main on the exam's home page, with the saved default course if given, once index data is shown. */
    private HomeFragment home(String examId, String defaultCourse) {
        if (defaultCourse != null) {
            // The default course is saved as JSON holding only its id, in the preferences file
            // named after the user. apply() updates the in-memory values at once, so the activity
            // built next already sees them.
            RuntimeEnvironment.getApplication().getSharedPreferences("user_" + account.getUid(), Context.MODE_PRIVATE).edit()
                    .putString("default_course", "{\"id\":\"" + defaultCourse + "\"}").apply();
        }
        HomeSelectCourse exam = new Gson().fromJson(post("/exam/findCourceByExamId", "examId", examId), HomeSelectCourse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", exam);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment shown must be a FindFragment with a non-empty countdown; it is then
        // returned as a HomeFragment.
        return await(() -> shown() instanceof FindFragment && text(R.id.time_tv).length() > 0 ? (HomeFragment) shown() : null);
    }

    private android.support.v4.app.Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    private View view(int id) {
        // Lookups go through the fragment shown at call time, so after a course or tab switch they
        // read the new fragment's views.
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Intent tapAndAwaitStarted(int id) {
        view(id).performClick();
        // The tap comes first, then the helper waits for the intent it starts.
        return awaitStarted(main);
    }

    @Test
    public void indexDataShowsBannersModulesCountdownAndCardsThatOpenTheirScreens() {
        home("1016", "101604");
        // The countdown is the whole number of days from today to the exam date, counted with
        // ChronoUnit.DAYS, so the expected value changes each day the test runs.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-09-18"));
        assertEquals(String.valueOf(days), text(R.id.time_tv));
        // two top banners for this course (one for the exam, one for the course), with dots
        assertEquals(2, ((ViewPager) view(R.id.homepage_vp)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.viewPagerIndicator).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.middle_left_rl).getVisibility());
        // a top banner opens its module: 每月一测
        view(R.id.homepage_vp).findViewById(R.id.imageView).performClick();
        Intent banner = awaitStarted(main);
        assertEquals(SelectUnitActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(46, banner.getIntExtra("type", 0));
        RecyclerView icons = (RecyclerView) view(R.id.icon_rv);
        // The adapter counts four icons before any is laid out; the clicks below wait for the
        // child views.
        assertEquals(4, icons.getAdapter().getItemCount());

        // teacher and free-resource cards: their WeChat ids go to the headmaster page
        view(R.id.teacher_ll).performClick();
        // Each card opens a dialog whose btn_go starts the headmaster page with that card's WeChat
        // id in "weixinhao".
        awaitDialog(R.id.btn_go).findViewById(R.id.btn_go).performClick();
        assertEquals("stub_teacher", shadowOf(main).getNextStartedActivity().getStringExtra("weixinhao"));
        view(R.id.free_ll).performClick();
        awaitDialog(R.id.btn_go).findViewById(R.id.btn_go).performClick();
        Intent headmaster = shadowOf(main).getNextStartedActivity();
        assertEquals(HeadmasterActivity.class.getName(), headmaster.getComponent().getClassName());
        assertEquals("stub_materials", headmaster.getStringExtra("weixinhao"));

        // module icons: 模拟考试 opens the unit list of its type
        await(() -> icons.getChildCount() == 4);
        icons.getChildAt(1).performClick();
        Intent unit = awaitStarted(main);
        assertEquals(SelectUnitActivity.class.getName(), unit.getComponent().getClassName());
        assertEquals(5, unit.getIntExtra("type", 0));
        // The course id 101604 is the default course saved by home, so the module opens on that
        // course.
        assertEquals("101604", unit.getStringExtra("courseId"));
    }

    @Test
    public void chapterPracticeListsTheCoursesChaptersAndOpensAChaptersQuestions() {
        home("1016", null);
        RecyclerView icons = (RecyclerView) view(R.id.icon_rv);
        await(() -> icons.getChildCount() == 4);
        icons.getChildAt(0).performClick();
        // The unit screen is built from the intent the icon started, so its title and grid come
        // from that intent and the server's data.
        SelectUnitActivity unit = Robolectric.buildActivity(SelectUnitActivity.class, awaitStarted(main)).setup().get();
        assertEquals("章节练习", ((TextView) unit.findViewById(R.id.title_tv)).getText().toString());
        GridView grid = unit.findViewById(R.id.gridview_unit);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("工程财务", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.unit_title_tv)).getText().toString());
        // Tapping the first chapter starts the question screen with type "17", unit 711 and a
        // paper of 2 questions fetched beforehand.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent questions = awaitStarted(unit);
        assertEquals(QuestionAct.class.getName(), questions.getComponent().getClassName());
        assertEquals("17", questions.getStringExtra("type"));
        assertEquals("711", questions.getStringExtra("unitId"));
        assertEquals(2, ((QuestionAct.Paper) questions.getSerializableExtra("paper")).getQuestionList().size());
    }

    @Test
    public void indexDataTwoShowsOnlyTheSectionsThatHaveItems() {
        home("1016", null);
        assertEquals(2, ((RecyclerView) view(R.id.open_class_rv)).getAdapter().getItemCount());
        // The flash-sale list fills later than the other sections, so its single row is awaited.
        await(() -> ((ListView) view(R.id.limit_time_lv)).getAdapter().getCount() == 1);
        RecyclerView recommended = (RecyclerView) view(R.id.recommend_class_Rv);
        assertEquals(2, recommended.getAdapter().getItemCount());
        await(() -> recommended.getChildCount() == 2);
        // The second recommended course opens the catalogue of commodity 502.
        recommended.getChildAt(1).performClick();
        Intent catalogue = awaitStarted(main);
        assertEquals(CourseCatalogueActivity.class.getName(), catalogue.getComponent().getClassName());
        assertEquals("502", catalogue.getStringExtra("commodityId"));

        // a user of exam 2001 who chose only 经济法基础: one offer, no open class, no recommendation
        post("/exam/addUserInterestCourse", "sessionid", account.getSessionid(), "categoryId", "2001", "courseIdList", "200102");
        home("2001", null);
        // The offer section is awaited first, so the two GONE checks run after the index data has
        // arrived.
        await(() -> view(R.id.limit_kill_ly).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.free_open_class_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.tuijian_class_ly).getVisibility());
    }

    @Test
    public void theCoursesFreeTrialsShowAndOpenTheTrial() {
        home("1016", null);
        RecyclerView trials = (RecyclerView) view(R.id.free_audition_rv);
        // The container and the two trial rows appear only after the course's trials load, so both
        // are awaited together.
        await(() -> view(R.id.free_audition_container).getVisibility() == View.VISIBLE && trials.getChildCount() == 2);
        assertEquals("利率专题试听", ((TextView) trials.getChildAt(1).findViewById(R.id.free_video_title_tv)).getText().toString());
        trials.getChildAt(1).performClick();
        Intent trial = awaitStarted(main);
        // The component is compared with the one from newIntent, so the test does not depend on
        // how the trial screen names its class.
        assertEquals(PlayFreeVideoActivityNew.newIntent(main).getComponent(), trial.getComponent());
        assertEquals("9002", trial.getStringExtra("termid"));
        assertEquals("1", trial.getStringExtra("grad"));
    }

    @Test
    public void failedIndexDataShowsTheNoNetworkPageUntilRetried() throws Exception {
        // new ServerSocket(0) binds a free local port. Closing it at once leaves a port that
        // refuses connections, so the home page's loads fail.
        try (ServerSocket dead = new ServerSocket(0)) {
            App.baseUrl = "http://127.0.0.1:" + dead.getLocalPort();
            dead.close();
            HomeSelectCourse exam = new Gson().fromJson(post("/exam/findCourceByExamId", "examId", "1016"), HomeSelectCourse.class);
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", exam)).setup().get();
            // The no-network panel shows and the content layout stays hidden while loading fails.
            await(() -> shown() != null && view(R.id.rl_network).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view(R.id.layout).getVisibility());
        }
        // With baseUrl restored, the refresh tap must bring the content back with a countdown.
        App.baseUrl = server.url();
        view(R.id.no_network_refresh).performClick();
        await(() -> view(R.id.layout).getVisibility() == View.VISIBLE && text(R.id.time_tv).length() > 0);
    }

    /** Offline, as the splash leaves it when no course of an exam was saved: the home tab asks for one. */
    @Test
    public void offlineWithoutACourseTheHomePageAsksForOne() {
        // The two cases are a category with an empty course list and none at all, since Gson's
        // fromJson returns null for a null string.
        for (String saved : new String[]{"{\"categoryId\":1016,\"courseList\":[]}", null}) {
            App.getInstance().currentCategory = new Gson().fromJson(saved, HomeSelectCourse.class);
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("offlineTag", true)).setup().get();
            // Tapping the home bar item switches the main screen to the home tab, where the toast
            // appears.
            main.findViewById(R.id.main_homebar_ll).performClick();
            await(() -> shown() instanceof FindFragment);
            assertEquals("加载失败，请下拉选择或添加课程后重试~", latestToast());
        }
    }

    /** A pull down on the home page: the layout calls its refresh listener, which reloads a second later. */
    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe_container))).onRefresh();
        // Idling the main looper for one second runs the delayed reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullToRefreshReloadsAgainAfterAFailedReload() throws Exception {
        home("1016", null);
        try (ServerSocket dead = new ServerSocket(0)) {
            // The socket closes at the end of the try, so baseUrl names a port that refuses
            // connections.
            App.baseUrl = "http://127.0.0.1:" + dead.getLocalPort();
        }
        pullToRefresh();
        await(() -> view(R.id.rl_network).getVisibility() == View.VISIBLE);
        App.baseUrl = server.url();
        // The number of index calls is taken before the second pull, so the await below sees a new
        // call and not an earlier one.
        int loads = server.calls("/index/getIndexData").size();
        pullToRefresh();
        await(() -> server.calls("/index/getIndexData").size() > loads);
    }

    @Test
    public void noticeBarRotatesAndOpensTheNoticeShown() {
        home("1016", "101602");
        await(() -> view(R.id.home_notification).getVisibility() == View.VISIBLE);
        assertEquals("新版章节练习已上线", text(R.id.text_scroll_stv));
        // Three seconds on the main looper's clock move the bar on to the next notice, and a tap
        // then opens the notice shown, not the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("法规科目考点更新", text(R.id.text_scroll_stv));
        Intent page = tapAndAwaitStarted(R.id.text_scroll_stv);
        assertEquals(UdeskWebViewUrlAcivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/notice/4.html", page.getStringExtra("welcome_url"));
    }

    @Test
    public void middleAdStripShowsTheServersAdAndCloses() {
        home("1016", null);
        View strip = await(() -> view(R.id.homepage_fl_adm).getVisibility() == View.VISIBLE ? view(R.id.homepage_fl_adm) : null);
        // The strip's data is kept on the App instance, and its first item is the server's ad.
        assertEquals("冲刺班报名", App.getInstance().admData.getList().get(0).getTitle());
        View close = await(() -> strip.findViewById(R.id.id_close));
        close.performClick();
        await(() -> strip.getVisibility() == View.GONE);
    }

    @Test
    public void officialAccountDialogCopiesTheNameAndCanBeTurnedOff() throws Exception {
        home("1016", null);
        view(R.id.wx_iv).performClick();
        Dialog dialog = awaitDialog(R.id.no_display);
        assertEquals("备考资讯", ((TextView) dialog.findViewById(R.id.id_title)).getText().toString());
        dialog.findViewById(R.id.btn_go).performClick();
        awaitDialog(R.id.id_commit).findViewById(R.id.id_commit).performClick();
        // Confirming tries to open WeChat; with no WeChat on the test device, a toast says so
        // instead.
        assertEquals("您的设备未安装微信，\n建议您安装微信后重试~", latestToast());

        // "don't show again": the server stops prompting for this exam
        view(R.id.wx_iv).performClick();
        dialog = awaitDialog(R.id.no_display);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_display).getVisibility());
        // Ticking "don't show again" and closing the dialog makes the page tell the server, which
        // is awaited before the settings are read back.
        dialog.findViewById(R.id.no_display).performClick();
        dialog.findViewById(R.id.dialog_close).performClick();
        await(() -> !server.calls("/index/gzhModalNoPrompt").isEmpty());
        // the server answers calls in order, so this one comes after the opt-out
        JSONObject gzh = new JSONObject(post("/userInfo/getAppGZHInfo", "sessionid", account.getSessionid(), "categoryId", "1016"));
        assertEquals("0", gzh.getString("isShowGZHModal"));
    }

    @Test
    public void courseDropDownSwitchesTheHomePageToTheChosenCourse() {
        HomeFragment first = home("1016", null);
        assertEquals("建设工程经济", text(R.id.title_tv));
        view(R.id.title_tv).performClick();
        // The course drop-down opens as a PopupWindow, which the application shadow records.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView courses = popup.getContentView().findViewById(R.id.course_lv);
        assertEquals(4, courses.getAdapter().getCount());
        shadowOf(courses).performItemClick(1);
        // Choosing position 1 replaces the home fragment, so the await waits for a new
        // FindFragment showing the second course's title.
        await(() -> shown() != first && shown() instanceof FindFragment && "建设工程法规及相关知识".equals(text(R.id.title_tv)));
        assertEquals("101602", App.getInstance().currentCourse.getId());
        // The new page must load index data for 101602, and the choice must be saved as the
        // default course in the user's preferences.
        await(() -> server.calls("/index/getIndexData").stream().anyMatch(c -> "101602".equals(c.get("courseId"))));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_" + account.getUid(), Context.MODE_PRIVATE)
                .getString("default_course", "").contains("101602"));
    }

    @Test
    public void customerServicePracticeAndMoreLinksOpenTheirPages() {
        home("1016", null);
        // All three entries start the same customer-service page with the user's uid as sdk_token.
        for (int id : new int[]{R.id.customer_service_iv, R.id.home_customer_service, R.id.id_to_customer}) {
            Intent chat = tapAndAwaitStarted(id);
            assertEquals(UdeskWebViewUrlAcivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(account.getUid(), chat.getStringExtra("sdk_token"));
        }
        // the floating icon goes away once used
        assertEquals(View.GONE, view(R.id.id_to_customer).getVisibility());

        view(R.id.open_guess_wrong).performClick();
        // The test checks the first recorded getPaper call, whose parameters pick type 30, unit -5
        // and the current course 101601.
        Map<String, String> paper = await(() -> server.calls("/question/getPaper").isEmpty() ? null : server.calls("/question/getPaper").get(0));
        assertEquals("30", paper.get("type"));
        assertEquals("-5", paper.get("unitid"));
        assertEquals("101601", paper.get("courseid"));

        // all open classes: only with an open-class tab, which template 3 has not
        assertEquals(View.GONE, view(R.id.open_class_more).getVisibility());
        // performClick runs the click listener even on a GONE view, so this still checks that the
        // link opens its page with showtag 9.
        assertEquals(9, tapAndAwaitStarted(R.id.open_class_more).getIntExtra("showtag", 0));
        view(R.id.more_course_tv).performClick();
        // More courses switches the main screen to the featured-course tab, which App.currentTab
        // records as 4.
        await(() -> shown() instanceof FeaturedCourseTowFragment);
        assertEquals(4, App.currentTab);
    }

    @Test
    public void newUserGetsTheCouponDialogOnce() {
        // The saved account is copied through a JSON tree, so only isNewRegister changes and the
        // other fields stay as they were.
        JsonObject fresh = new Gson().toJsonTree(account).getAsJsonObject();
        fresh.addProperty("isNewRegister", "1");
        App.saveAccount(RuntimeEnvironment.getApplication(), new Gson().fromJson(fresh, Account.class));
        home("1016", null);
        Dialog coupon = awaitDialog(R.id.check_ll);
        coupon.findViewById(R.id.check_ll).performClick();
        assertEquals(MyCouponActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

        home("1016", null);
        // After the home page is opened a second time, only one coupon dialog has been shown
        // across all dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.check_ll) != null).count());
    }

    @Test
    public void bottomBarShowsEveryTitleOnceScrolledPastHalfThePage() {
        HomeFragment home = home("1016", null);
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        View homeTitle = await(() -> bar.getChildAt(0)).findViewById(R.id.main_bar_tv);
        assertEquals(View.GONE, homeTitle.getVisibility());
        View scroll = view(R.id.home_scrollview);
        // Half of the fragment's height is the threshold. If the page were 2000 px tall, a scroll
        // of 1000 shows the titles and 999 hides them again.
        int half = home.getView().getHeight() / 2;
        assertTrue(half > 0);
        scroll.scrollTo(0, half);
        await(() -> bar.getChildAt(0).findViewById(R.id.main_bar_tv).getVisibility() == View.VISIBLE);
        scroll.scrollTo(0, half - 1);
        await(() -> bar.getChildAt(0).findViewById(R.id.main_bar_tv).getVisibility() == View.GONE);
    }
}
