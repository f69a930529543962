/*
 * Tests the course catalogue page against commodities served by the test server. It covers the
 * header, tab switching, the buttons that follow the user's rights, an unknown commodity,
 * continuing a lesson, enrolling, collecting, sharing, downloading and consulting. Every test logs
 * in, leaves guest mode and sets category 1016 first. open() builds the page and waits for its
 * three tab fragments, which are added only once the detail and rights requests have answered.
 * ConfirmationOrdersActivityTest reuses open() to reach the order page.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseCatalogueActivityTest extends AppTest {

    @Before
    public void logInToTheExam() {
        login();
        // Guest mode is a static that other tests switch on, so it is set off before each test.
        App.guestMode = false;
        // Only the category id is needed here, so a one-field JSON is parsed instead of fetching
        // the exam.
        App.getInstance().currentCategory = new Gson().fromJson("{\"categoryId\":1016}", HomeSelectCourse.class);
    }

    /** The catalogue of a commodity, once its detail and the user's rights have come in. */
    static CourseCatalogueActivity open(String commodityId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCatalogueActivity.class)
                .putExtra("commodityId", commodityId);
        CourseCatalogueActivity activity = Robolectric.buildActivity(CourseCatalogueActivity.class, intent).setup().get();
        // Three fragments mark that the detail and rights have come in and the tabs are built.
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        return activity;
    }

    private static String text(CourseCatalogueActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    private static boolean shown(CourseCatalogueActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void headerShowsTheCommodityAndTheTabsSwitch() {
        CourseCatalogueActivity activity = open("501");
        assertEquals("建设工程经济工程经济全程班", text(activity, R.id.coursetitle_tv));
        assertEquals("680", text(activity, R.id.id_tv_money));
        assertEquals("980", text(activity, R.id.id_original_price));
        assertEquals("1250", text(activity, R.id.id_tv_people));
        assertTrue(shown(activity, R.id.try_tv));
        assertTrue(shown(activity, R.id.id_to_buy));
        assertFalse(shown(activity, R.id.purchased_rl));

        // The fragment manager's order: index 0 is shown first, 2 is the teacher tab and 1 the
        // catalogue tab, as the clicks below show.
        List<android.support.v4.app.Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertFalse(tabs.get(0).isHidden());
        activity.findViewById(R.id.teacher_rl).performClick();
        // The tab switch is posted to the main looper, so the looper must run before isHidden
        // reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.get(0).isHidden());
        assertFalse(tabs.get(2).isHidden());
        assertEquals("李老师", ((TextView) tabs.get(2).getView().findViewById(R.id.teacher_name_tv)).getText().toString());
        activity.findViewById(R.id.catalog_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.get(1).isHidden());
        assertTrue(tabs.get(2).isHidden());
    }

    /** Bought (401), only ordered and never paid (502), and a retake right of the same class type (511). */
    @Test
    public void rightsFromTheServerDecideTheButtons() {
        // A bought course hides buying, collecting and the trial. It shows the purchased bar with
        // the last lesson studied.
        CourseCatalogueActivity bought = open("401");
        assertFalse(shown(bought, R.id.id_to_buy));
        assertFalse(shown(bought, R.id.collection_cb));
        assertFalse(shown(bought, R.id.try_tv));
        assertTrue(shown(bought, R.id.purchased_rl));
        assertEquals("上次学到“1.1 建设工程法律体系”", text(bought, R.id.id_tv_tip));

        // An order that was never paid grants nothing, so buying and the trial stay offered.
        CourseCatalogueActivity ordered = open("502");
        assertTrue(shown(ordered, R.id.id_to_buy));
        assertTrue(shown(ordered, R.id.try_tv));

        assertFalse(shown(open("511"), R.id.id_to_buy));
        assertTrue("501 is of another class type than the retake right", shown(open("501"), R.id.id_to_buy));
    }

    @Test
    public void anUnknownCommoditySaysSoAndCloses() {
        // The server does not know commodity 999, so no fragments are ever added and open() would
        // time out; the page is built directly instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCatalogueActivity.class)
                .putExtra("commodityId", "999");
        CourseCatalogueActivity activity = Robolectric.buildActivity(CourseCatalogueActivity.class, intent).setup().get();
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("该课程未有相关内容！", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // With no tabs built, the click still leaves the teacher tab's marker view shown.
        activity.findViewById(R.id.teacher_rl).performClick(); // no tabs to switch
        assertTrue(shown(activity, R.id.teacher_v));
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming the message finishes the page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueStudyingPlaysTheLastLesson() {
        CourseCatalogueActivity activity = open("401");
        // open() has already waited for the rights, so the started intent can be read right after
        // the click.
        activity.findViewById(R.id.play_contiune_tv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCourseScheduleActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v21", play.getStringExtra("kpid"));
        assertEquals("1", play.getStringExtra("model"));
        assertEquals("101602", play.getStringExtra("courseid"));
    }

    @Test
    public void enrolOpensTheOrderAndAPaidResultReloads() {
        CourseCatalogueActivity activity = open("501");
        // The server's recorded detail calls, cleared so that only requests made after enrolling
        // are counted.
        List<Map<String, String>> details = server.calls("/commodity/commoditydetail");
        details.clear();
        activity.findViewById(R.id.id_to_buy).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(6, order.getIntExtra("fromid", 0));
        assertEquals("501", ((CommodityData) order.getSerializableExtra("commodityData")).getId());

        ClassScheduleCardFragment before = (ClassScheduleCardFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // A result of 0 must not reload: after idling, no detail request has been made.
        shadowOf(activity).receiveResult(order, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, details.size());
        // Result 40055, which the order page sets on payment, reloads the detail once and replaces
        // the tab fragments with new ones.
        shadowOf(activity).receiveResult(order, 40055, null);
        await(() -> details.size() == 1 && activity.getSupportFragmentManager().getFragments().size() == 3
                && activity.getSupportFragmentManager().getFragments().get(0) != before);
        assertNotSame(before, activity.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void collectingIsStoredAndAGuestGoesToLogin() {
        CourseCatalogueActivity activity = open("501");
        CheckBox collect = activity.findViewById(R.id.collection_cb);
        assertFalse(collect.isChecked());
        // Each click sends a request and toasts the answer. A freshly opened page for 501 then
        // shows the stored state.
        collect.performClick();
        await(() -> "收藏成功".equals(latestToast()));
        assertTrue(open("501").<CheckBox>findViewById(R.id.collection_cb).isChecked());
        collect.performClick();
        await(() -> "取消成功".equals(latestToast()));
        assertFalse(open("501").<CheckBox>findViewById(R.id.collection_cb).isChecked());

        // As a guest, the click leaves the box unchecked and starts the login chooser from the
        // application context.
        App.guestMode = true;
        collect.performClick();
        assertFalse(collect.isChecked());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.prisavan.loginandregister.ChooseLoginModeActivity", login.getComponent().getClassName());
    }

    @Test
    public void shareNeedBuyAndConsult() {
        CourseCatalogueActivity activity = open("501");
        activity.findViewById(R.id.id_share).performClick();
        // The toast is not shown at once, so the looper is advanced 100 ms before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("安装微信可分享", latestToast());

        // Downloading needs enrolment: a dialog says so, and cancel closes it.
        activity.findViewById(R.id.id_down).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该课程报名后才可下载~~", ((TextView) dialog.findViewById(R.id.id_message)).getText().toString());
        dialog.findViewById(R.id.id_cancel).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.zixun_tv).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Consulting opens the web chat activity with sdk_token 20001.
        assertEquals("cn.udesk.activity.UdeskWebViewUrlAcivity", chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("sdk_token"));
    }
}
