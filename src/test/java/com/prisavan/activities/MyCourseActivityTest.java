/*
 * Drives the course-list screen under Robolectric against the test server reached through the
 * inherited helpers. Each test logs in, stores the exam's course category on the App singleton and
 * builds the activity before any tab is read. Tabs are found by the "state" argument of the
 * fragments the activity has attached. Rows are counted through the adapter wrapped by the list's
 * header adapter, so list positions run one ahead of adapter rows. The tests check paging, empty
 * views, a refresh answered with an error, the reload on return and the intents that tapping a row
 * starts, following them into the course and player screens.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.fragments.AvailableCoursesFragment;
import com.prisavan.view.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCourseActivityTest extends AppTest {
    /**
     * Kept beside the activity so a test can drive the lifecycle itself, as the return-to-screen
     * test does.
     */
    private ActivityController<MyCourseActivity> controller;
    private MyCourseActivity activity;

    @Before
    public void loginWithExam() {
        Account account = login();
        // Stored before the activity is built. The last test also takes its first course from this
        // category.
        App.getInstance().currentCategory = new Gson().fromJson(
                post("/exam/findCourceByExamId", "sessionid", account.getSessionid(), "examId", "1016"), HomeSelectCourse.class);
        // setup() runs create, start and resume, so the tabs begin loading before any test body
        // runs.
        controller = Robolectric.buildActivity(MyCourseActivity.class).setup();
        activity = controller.get();
    }

    /** The tab of a state (1 available, 2 expired, 3 frozen). */
    private AvailableCoursesFragment tab(int state) {
        // A tab's view may not exist yet, so this yields null until a fragment with the wanted
        // state has one, and await keeps trying.
        return await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Every attached fragment is read for arguments here, so each is expected to carry
                // a "state".
                if (f.getArguments().getInt("state") == state && f.getView() != null) {
                    return (AvailableCoursesFragment) f;
                }
            }
            return null;
        });
    }

    private static XListView list(AvailableCoursesFragment tab) {
        // Each tab's list is looked up by this one id, whatever its state.
        return tab.getView().findViewById(R.id.list_expired_course);
    }

    private static int rows(AvailableCoursesFragment tab) {
        // The wrapped adapter counts only course rows and excludes the header. This is why taps
        // elsewhere use list position row + 1.
        return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void eachStateListsItsCoursesPagesAndShowsItsEmptyView() {
        AvailableCoursesFragment available = tab(1);
        // The first page holds 15 rows and still allows a pull to load more. One load-more brings
        // the total to 16 and turns pulling off. A refresh drops back to the first page of 15.
        await(() -> rows(available) == 15);
        assertTrue(list(available).isPullLoadEnable());
        available.onLoadMore();
        await(() -> rows(available) == 16);
        assertFalse(list(available).isPullLoadEnable());
        available.onRefresh();
        await(() -> rows(available) == 15);

        AvailableCoursesFragment expired = tab(2);
        // The expired tab has one row, so its empty image is GONE. The frozen tab has none, so its
        // empty image shows.
        await(() -> rows(expired) == 1);
        AvailableCoursesFragment frozen = tab(3);
        assertEquals(View.VISIBLE, frozen.getView().findViewById(R.id.course_freeze_none_img).getVisibility());
        assertEquals(View.GONE, expired.getView().findViewById(R.id.course_expired_none_img).getVisibility());
    }

    /** An error answer (here: a session the server no longer knows) ends the pull as well. */
    @Test
    public void aRefreshAnsweredWithAnErrorStopsSpinning() {
        AvailableCoursesFragment available = tab(1);
        await(() -> rows(available) == 15);
        // Replaces the saved account with a session the server rejects, so the next refresh gets
        // an error answer.
        App.saveAccount(activity, new Gson().fromJson("{\"uid\":\"20001\",\"sessionid\":\"expired\"}", Account.class));
        list(available).startRefresh();
        // The pull must stop spinning even on an error. The unchanged count of 15 shows the error
        // left the rows as they were.
        await(() -> !list(available).isRefreshing());
        assertEquals(15, rows(available));
    }

    /** Back on the screen after a load-more, the list starts again from its first page. */
    @Test
    public void comingBackAfterALoadMoreReloadsTheFirstPage() throws InterruptedException {
        AvailableCoursesFragment available = tab(1);
        await(() -> rows(available) == 15);
        available.onLoadMore();
        await(() -> rows(available) == 16);
        // The 2 s window counted from the load is waited out before the screen is left and
        // re-entered.
        pastDoubleTapGuard();
        // A full pause-to-resume round trip. On return the list goes from 16 rows back to the
        // first page of 15.
        controller.pause().stop().restart().start().resume();
        await(() -> rows(available) == 15);
    }

    /** Taps within 2 s of the last one (or of the load) are ignored on the wall clock. */
    private static void pastDoubleTapGuard() throws InterruptedException {
        // Real sleep, since the guard uses the wall clock. 2100 ms leaves 100 ms of margin over
        // the 2 s window.
        Thread.sleep(2100);
    }

    @Test
    public void opensACourseOrTheAgreementToSign() throws InterruptedException {
        AvailableCoursesFragment available = tab(1);
        await(() -> rows(available) == 15);
        // the exam's own courses; only the one whose agreement is unsigned (no agreement id) says so
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list(available).getAdapter()).getWrappedAdapter();
        // Adapter row 1 is the second course, the one without an agreement id. Row 0 has one, so
        // its agreement label stays hidden.
        View law = adapter.getView(1, null, list(available));
        assertEquals("《建设工程法规及相关知识》精讲班", ((TextView) law.findViewById(R.id.my_course_title)).getText().toString());
        assertEquals(View.VISIBLE, law.findViewById(R.id.my_course_agreement).getVisibility());
        assertEquals(View.GONE, adapter.getView(0, null, list(available)).findViewById(R.id.my_course_agreement).getVisibility());
        pastDoubleTapGuard();
        // List position 1 is adapter row 0 because of the header. It opens course 101601 with
        // isFreeze "1", matching the available state.
        list(available).performItemClick(null, 1, 0);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCourseAvailableActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("isFreeze"));
        assertEquals("101601", ((MyVIPCourseData.MyCourseListBean) course.getSerializableExtra("vipData")).getCourseid());

        pastDoubleTapGuard();
        // Position 2 is adapter row 1, the unsigned course, so the sign screen opens instead. That
        // start is read from the application's shadow.
        list(available).performItemClick(null, 2, 0);
        Intent sign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignAnAgreementActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("101602", sign.getStringExtra("courseid"));

        AvailableCoursesFragment expired = tab(2);
        await(() -> rows(expired) == 1);
        pastDoubleTapGuard();
        list(expired).performItemClick(null, 1, 0);
        Intent expiredCourse = shadowOf(activity).getNextStartedActivity();
        // The expired tab passes isFreeze "2". Building the course screen from that intent shows
        // the closed-course text.
        assertEquals("2", expiredCourse.getStringExtra("isFreeze"));
        MyCourseAvailableActivity closed = Robolectric.buildActivity(MyCourseAvailableActivity.class, expiredCourse).setup().get();
        assertEquals("课程已过期，不能学习", ((TextView) closed.findViewById(R.id.course_state_tv)).getText().toString());
    }

    @Test
    public void eachCourseOfTheAvailableRowsListsLessonsThatPlayOnceSignedAndTheFirstsCataloguePlaysAnother() throws InterruptedException {
        // The player screens built below run with the category's first course chosen.
        App.getInstance().currentCourse = App.getInstance().currentCategory.getCourseList().get(0);
        AvailableCoursesFragment available = tab(1);
        await(() -> rows(available) == 15);
        available.onLoadMore();
        await(() -> rows(available) == 16);
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list(available).getAdapter()).getWrappedAdapter();
        // Rows that share a course id are tried once. The 16 rows must hold exactly two distinct
        // courses, as checked at the end.
        java.util.Set<String> courses = new java.util.HashSet<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            MyVIPCourseData.MyCourseListBean listed = (MyVIPCourseData.MyCourseListBean) adapter.getItem(row);
            if (!courses.add(listed.getCourseid())) {
                continue;
            }
            pastDoubleTapGuard();
            list(available).performItemClick(null, row + 1, 0);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An unsigned course goes through the agreement screen first. The test waits for the
            // agreement title to load, signs, then follows the intent that signing starts.
            if (open.getComponent().getClassName().equals(SignAnAgreementActivity.class.getName())) {
                SignAnAgreementActivity sign = Robolectric.buildActivity(SignAnAgreementActivity.class, open).setup().get();
                await(() -> ((TextView) sign.findViewById(R.id.agreement_title_tv)).length() > 0);
                sign.findViewById(R.id.agreement_sign_tv).performClick();
                open = awaitStarted(sign);
            }
            MyVIPCourseData.MyCourseListBean bought = (MyVIPCourseData.MyCourseListBean) open.getSerializableExtra("vipData");
            MyCourseAvailableActivity course = Robolectric.buildActivity(MyCourseAvailableActivity.class, open).setup().get();
            // Checked with endsWith, so the shown title only has to end with the course's title.
            assertTrue(((TextView) course.findViewById(R.id.my_course_title)).getText().toString().endsWith(bought.getTitle()));
            ListView lessons = await(() -> (ListView) course.findViewById(R.id.catalog_lv));
            lessons.performItemClick(null, 1, 0);
            Intent play = shadowOf(course).getNextStartedActivity();
            assertEquals(listed.getCourseid(), play.getStringExtra("courseid"));
            assertEquals(bought.getModel(), play.getStringExtra("model"));

            PlayChaptersAndLessonsActivity player = Robolectric.buildActivity(PlayChaptersAndLessonsActivity.class, play).setup().get();
            // The player counts as loaded once its video code is the server's media URL built from
            // its current lesson id.
            await(() -> (server.url() + "/media/ld/" + player.kpId + ".mp4").equals(player.videoView.getVideocode()));
            ListView catalogue = await(() -> (ListView) player.findViewById(R.id.catalog_lv));
            assertEquals(lessons.getCount(), catalogue.getCount());
            // Only for the first distinct course does a tap on another catalogue row change the
            // lesson id and load that lesson's video.
            if (courses.size() == 1) {
                catalogue.performItemClick(null, 2, 0);
                assertFalse(play.getStringExtra("kpid").equals(player.kpId));
                await(() -> (server.url() + "/media/ld/" + player.kpId + ".mp4").equals(player.videoView.getVideocode()));
            }
        }
        assertEquals(2, courses.size());
    }
}
