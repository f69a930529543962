/*
 * Tests the main screen: its tab bar and pages per exam, the saved default course, and a tab asked
 * for in the intent. It also covers red dots and the modal ad, offline mode, the pending class
 * check, the notification prompt, the addGIOMsg binding and leaving on a second back press.
 * launch() builds Main as the splash does, with the exam's courses from the server in the intent,
 * and waits for the tab bar to fill. tap() clicks a bar item and waits for its page fragment.
 * Several tests set App statics such as pendingTab and currentCategory, and some read the server's
 * stored user data back to confirm what Main sent.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;

import app.dialog.AdvertisementDialog;
import cn.udesk.activity.UdeskWebViewUrlAcivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    private Account account;

    @Before
    public void logIn() {
        account = login();
        // pendingTab is static; resetting it to -1 keeps a class check left over from another test
        // from firing on resume.
        App.pendingTab = -1;
    }

    /** Main as the splash starts it: the exam's courses from the server in the intent. */
    private ActivityController<MainActivity> launch(String examId) {
        // The exam lookup posts only examId, with no session id.
        HomeSelectCourse exam = new Gson().fromJson(post("/exam/findCourceByExamId", "examId", examId), HomeSelectCourse.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", exam);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The bar's RecyclerView has children only after its data and layout, so callers can use
        // tab() right away.
        await(() -> ((RecyclerView) controller.get().findViewById(R.id.mainbar_rv)).getChildCount() > 0);
        return controller;
    }

    private void saveDefaultCourse(String courseId) {
        // Writes the per-user preferences file named user_ plus the uid, holding the default
        // course as JSON with its id. Main takes it as the current course, as the first test
        // checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_" + account.getUid(), Context.MODE_PRIVATE).edit()
                .putString("default_course", "{\"id\":\"" + courseId + "\"}").apply();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now in the main content container, or null before any page is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    private static View tab(MainActivity main, int index) {
        // Indexes the bar's laid-out children; the result is null if the bar has fewer.
        return ((RecyclerView) main.findViewById(R.id.mainbar_rv)).getChildAt(index);
    }

    private static void tap(MainActivity main, int index, Class<? extends Fragment> page) {
        tab(main, index).performClick();
        await(() -> page.isInstance(shown(main)));
    }

    @Test
    public void showsTheTemplate3TabsOnTheSavedCourseAndSwitchesTabsByTapping() {
        saveDefaultCourse("101603");
        MainActivity main = launch("1016").get();
        // Main records the screen width and density while it starts.
        assertTrue(MainActivity.screenWidthPx > 0 && MainActivity.screenDensity > 0);
        String[] titles = {"发现", "学习", "热卖", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tab(main, i).findViewById(R.id.main_bar_tv)).getText().toString());
        }
        // The saved course 101603 becomes current instead of another of the exam's courses, and
        // the home page receives it as an argument.
        assertEquals("101603", App.getInstance().currentCourse.getId());
        Fragment home = await(() -> shown(main));
        assertTrue(home instanceof FindFragment);
        assertEquals("101603", ((HomeSelectCourse.CourseListBean) home.getArguments().getSerializable("courseListBean")).getId());
        // exam 1016 has a red dot on its study tab
        await(() -> tab(main, 1).findViewById(R.id.main_bar_dot).getVisibility() == View.VISIBLE);

        tap(main, 1, StudyFragment.class);
        // The study tab sets currentTab to 15; going back home sets it to 1.
        assertEquals(15, App.currentTab);
        tap(main, 2, FeaturedCourseTowFragment.class);
        // the shop pages the exam's courses, one each
        assertEquals(4, ((ViewPager) shown(main).getView().findViewById(R.id.select_course_vp)).getAdapter().getCount());
        tap(main, 3, MTowMineFragment.class);
        tap(main, 0, FindFragment.class);
        assertEquals(1, App.currentTab);
    }

    /** 更多课程 on the home tab shows the shop's tab in the bar; 发现 then goes back home. */
    @Test
    public void theBarFollowsThePageAHomeLinkShows() {
        MainActivity main = launch("1016").get();
        // Waits for the home page's view, because the more-courses link lives inside it.
        await(() -> shown(main) instanceof FindFragment && shown(main).getView() != null);
        shown(main).getView().findViewById(R.id.more_course_tv).performClick();
        await(() -> shown(main) instanceof FeaturedCourseTowFragment && tab(main, 2).isSelected());
        assertFalse(tab(main, 0).isSelected());
        tap(main, 0, FindFragment.class);
    }

    /** With no exam saved yet Main fetches the courses first, then shows the tab it was asked for. */
    @Test
    public void theTabAskedForIsShownOnceTheCoursesAreFetched() {
        // With no homeSelectCourse extra, Main fetches the courses itself before showing tab 6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showtag", 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(await(() -> shown(main)) instanceof MTowMineFragment);
        assertEquals(6, App.currentTab);
    }

    @Test
    public void redDotOnlyWhereTheServerSetsItAndTheModalAdOfTheCurrentCourse() {
        MainActivity other = launch("2001").get();
        await(() -> shown(other) != null);
        // Exam 2001 gets no dot from the server, so the study tab's dot stays GONE.
        assertEquals(View.GONE, tab(other, 1).findViewById(R.id.main_bar_dot).getVisibility());

        launch("1016");
        // Launching exam 1016 shows its modal advertisement dialog.
        assertTrue(await(ShadowDialog::getLatestDialog) instanceof AdvertisementDialog);
    }

    @Test
    public void offlineModeShowsTheOfflineBarOnTheMineTabUntilTheServerAnswers() {
        // what the splash's offline choice leaves: the saved exam, its first course current
        String saved = post("/exam/findCourceByExamId", "examId", "1016");
        // App_category holds the saved exam JSON, and the App fields below hold its first course
        // as current.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("App_category", saved).apply();
        App.getInstance().currentCategory = new Gson().fromJson(saved, HomeSelectCourse.class);
        App.getInstance().currentCourse = App.getInstance().currentCategory.getCourseList().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("offlineTag", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View offlineBar = main.findViewById(R.id.offline_ll);
        // offlineTag shows the offline bar at once, sets App.offlineMode and selects the mine tab.
        assertEquals(View.VISIBLE, offlineBar.getVisibility());
        assertTrue(App.offlineMode);
        assertTrue(await(() -> shown(main)) instanceof MTowMineFragment);
        assertTrue(main.findViewById(R.id.main_mybar_ll).isSelected());

        main.findViewById(R.id.main_homebar_ll).performClick();
        // The home page makes a request; once it answers, offline mode ends.
        await(() -> shown(main) instanceof FindFragment);
        // the home page reached the server: back online, with the tab bar
        await(() -> offlineBar.getVisibility() == View.GONE);
        assertFalse(App.offlineMode);
        // Back online, the tab bar returns with four items.
        await(() -> ((RecyclerView) main.findViewById(R.id.mainbar_rv)).getChildCount() == 4);
    }

    @Test
    public void classCheckOpensTheClassOrOffersCustomerService() throws Exception {
        ActivityController<MainActivity> controller = launch("1016");
        MainActivity main = controller.get();
        BuyedCategory.ListBean category = new BuyedCategory.ListBean();
        category.setCategoryId("1016");
        // A resume checks the pending class info, course and tab; pause().resume() runs that
        // check.
        App.pendingClassInfo = category;
        App.pendingClassCourse = App.getInstance().currentCategory.getCourseList().get(2);
        App.pendingTab = 9527;
        controller.pause().resume();
        // exam 1016 has classes: the course becomes the user's, and Main comes back on the class page
        Intent next = awaitStarted(main);
        // showtag 5 opens the class page; the started intent is delivered back to the same
        // activity through newIntent.
        assertEquals(5, next.getIntExtra("showtag", 0));
        JSONObject interest = new JSONObject(post("/exam/findUserInterestCourse", "sessionid", account.getSessionid()));
        // The server now lists 101603, course index 2 of the exam, as the user's interest course.
        assertEquals("101603", interest.getJSONObject("interestExam").getJSONArray("courseList").getJSONObject(0).getString("id"));
        controller.newIntent(next);
        await(() -> shown(main) instanceof MyClassFragment);

        // exam 2001 has none: the user may ask customer service
        category.setCategoryId("2001");
        App.pendingTab = 9527;
        controller.pause().resume();
        // Waits for a shown dialog that has an OK button, passing over other dialogs such as the
        // ad.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null ? ShadowDialog.getLatestDialog() : null);
        // The check consumes the pending tab and resets it to -1.
        assertEquals(-1, App.pendingTab);
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(UdeskWebViewUrlAcivity.class.getName(), chat.getComponent().getClassName());
        // Customer service receives the user's uid as sdk_token.
        assertEquals(account.getUid(), chat.getStringExtra("sdk_token"));
    }

    @Test
    public void guidesToNotificationSettingsWhenNotificationsAreTurnedOff() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> controller = launch("1016");
        // the home page reports the state it finds
        await(() -> "1".equals(noticeAuthority()));

        // With notifications off, a resume makes Main show the prompt and report 0 to the server.
        shadowOf(notifications).setNotificationsEnabled(false);
        controller.pause().resume();
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        await(() -> "0".equals(noticeAuthority()));
        dialog.findViewById(R.id.btn_go).performClick();
        // The button opens the notification settings for this app's package.
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(controller.get().getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    private String noticeAuthority() {
        try {
            // Reads the user info the server stores; noticeAuthority is "1" or "0", as Main last
            // reported it.
            return new JSONObject(post("/userInfo/findUserInfo", "sessionid", account.getSessionid()))
                    .getJSONObject("userInfo").getString("noticeAuthority");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void postsTheGrowingIoBindingAndLeavesOnASecondBack() {
        MainActivity main = launch("1016").get();
        // Waits for the first recorded addGIOMsg call and reads its form fields.
        Map<String, String> binding = await(() -> server.calls("/index/addGIOMsg").isEmpty() ? null : server.calls("/index/addGIOMsg").get(0));
        assertEquals(account.getUid(), binding.get("userid"));
        // A logged-in user sends is_visitor 0, along with platform 2 and a device id.
        assertEquals("com.cloudquestionbank_abuilding", binding.get("package_name"));
        assertEquals("0", binding.get("is_visitor"));
        assertEquals("2", binding.get("platform"));
        assertNotNull(binding.get("phone_uuid"));

        // The first back press only shows a toast, and the process is killed only on the second.
        main.onBackPressed();
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
