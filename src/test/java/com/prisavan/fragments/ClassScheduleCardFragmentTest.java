/*
 * Drives the catalogue page of a commodity through its module rows against the test server. open
 * builds the page and waits until its rows are laid out, expand taps a row and waits for its list,
 * and tap clicks an item and reads the activity that started. The tests check which screen a
 * lesson or paper opens (play, order, unit list or download list) and with which extras, depending
 * on whether the lesson is free and the commodity bought. They also check that collapsing closes
 * what expanding opened. A start that follows another within the debounce window is dropped, so
 * tests wait past it between taps that must each start something.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TreePoint;
import com.prisavan.offline.activity.SelectCourseListActivity;

import app.course.CourseTreeAdapter2;
import app.course.CourseTreeAdapter3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue tab of CourseCatalogueActivity: its module rows and the lesson trees they open. */
@Config(instrumentedPackages = "app.course", qualifiers = "h4000dp") // the debounce follows the test clock; every row on screen
public class ClassScheduleCardFragmentTest extends AppTest {

    /**
     * open reassigns both fields. The play-page test later points activity at the player, so tap
     * and getNextStartedActivity read that screen's starts.
     */
    private BaseActivity activity;
    private RecyclerView rows;

    @Before
    public void logInToTheExam() {
        login();
        // The category carries only the id 1016 parsed from JSON, which is enough for the
        // catalogue to load this exam's data.
        App.getInstance().currentCategory = new Gson().fromJson("{\"categoryId\":1016}", HomeSelectCourse.class);
    }

    /**
     * rowCount is the number of module rows to wait for. Passing 0 waits for an empty recycler
     * view, as for commodity 511, whose courses are shown in a separate list.
     */
    private void open(String commodityId, int rowCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCatalogueActivity.class)
                .putExtra("commodityId", commodityId);
        activity = Robolectric.buildActivity(CourseCatalogueActivity.class, intent).setup().get();
        // The page is treated as built once three fragments are attached; the rows are read only
        // after that.
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        rows = activity.findViewById(R.id.class_list_rv);
        await(() -> rows.getChildCount() == rowCount);
        waitPastTheDebounce(); // the test clock starts near 0
    }

    /** Taps a module row and returns its list once the row has filled it. */
    private <T extends View> T expand(int row, int listId) {
        // Each click toggles the row, so this helper expects a collapsed row. The lambda returns
        // null while the list is not VISIBLE, and the generic T lets callers take a ListView or an
        // ExpandableListView.
        rows.getChildAt(row).performClick();
        return await(() -> {
            T list = rows.getChildAt(row).findViewById(listId);
            return list.getVisibility() == View.VISIBLE ? list : null;
        });
    }

    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list and returns what that started, if anything. */
    private Intent tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A freshly inflated row from getView is passed as the clicked view, and the position
        // doubles as the id.
        list.performItemClick(adapter.getView(position, null, list), position, position);
        // getNextStartedActivity returns and removes the oldest unread started intent, or null
        // when nothing started, which is what the debounce test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitPastTheDebounce() {
        // idleFor moves the paused main looper's clock forward 5 seconds and runs what falls due.
        // That is past the 4 second window in which a second start is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void modulesAreListedWithTheExamPaperListLast() {
        open("501", 4);
        String[] expected = {"【课程】基础精讲", "【课程】章节考点", "【课程】冲刺串讲", "【试题】试题列表"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], title(rows.getChildAt(i), R.id.parentGroupTV));
        }
        // The paper list row, at index 3, shows no download icon, while course modules do.
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.download_iv).getVisibility());

        open("511", 0); // a class of two courses lists its courses instead
        // With no module rows, the recycler view is hidden and class_list_lv carries one entry per
        // course, here 2.
        assertEquals(View.GONE, rows.getVisibility());
        ListView courses = activity.findViewById(R.id.class_list_lv);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("建设工程法规及相关知识", title(courses.getAdapter().getView(1, null, courses), R.id.catalogue_text_tv));
    }

    @Test
    public void theExamPaperListOpensAPaperModule() {
        open("501", 4);
        ListView papers = expand(3, R.id.shiti_lv);
        assertEquals(2, papers.getAdapter().getCount());
        Intent unit = tap(papers, 0);
        assertEquals(SelectUnitActivity.class.getName(), unit.getComponent().getClassName());
        // Type 46 and the title "每月一测" come from the first paper; the commodity travels as a
        // Serializable so the unit screen knows what was opened.
        assertEquals(46, unit.getIntExtra("type", 0));
        assertEquals("101601", unit.getStringExtra("courseId"));
        assertEquals("每月一测", unit.getStringExtra("title"));
        assertEquals("501", ((CommodityData) unit.getSerializableExtra("commodityData")).getId());

        rows.getChildAt(3).performClick(); // collapses
        // idle() runs the pending main-looper tasks, so the collapse has been applied before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.shiti_lv).getVisibility());
    }

    @Test
    public void knowledgePointsPlayWhenFreeAndSendToTheOrderOtherwise() {
        open("501", 4);
        ListView tree = expand(1, R.id.shiti_lv);
        assertEquals(1, tree.getAdapter().getCount());
        // Two taps open two levels, so the list grows from 1 row to 4. The knowledge points then
        // sit at positions 2 and 3, and the one at 3 shows its buy label.
        tap(tree, 0);
        tap(tree, 1);
        assertEquals(4, tree.getAdapter().getCount());
        assertEquals("考点1 利息计算", title(tree.getAdapter().getView(2, null, tree), R.id.childChildTV));
        assertEquals(View.VISIBLE, tree.getAdapter().getView(3, null, tree).findViewById(R.id.buy_tv).getVisibility());

        Intent play = tap(tree, 2);
        assertEquals(PlayCourseScheduleActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("k11", play.getStringExtra("kpid"));
        assertEquals(1, play.getIntExtra("isClass", 0));
        assertEquals("14", play.getStringExtra("model"));
        // This tap comes less than 4 seconds after the play start, so it starts nothing and null
        // is read.
        assertNull("a second start within 4 s", tap(tree, 3));
        waitPastTheDebounce();
        Intent order = tap(tree, 3);
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("k12", order.getStringExtra("kpid"));
        assertEquals(6, order.getIntExtra("fromid", 0));
        // The course id travels as a String, so the int 101601 is joined with "" to compare it as
        // "101601".
        assertEquals(101601 + "", order.getStringExtra("courseid"));
    }

    @Test
    public void videoLessonsPlayWhenFreeOrBoughtAndSendToTheOrderOtherwise() {
        open("501", 4);
        ExpandableListView videos = expand(0, R.id.video_elv);
        // The group is opened by hand and its child views are built straight from the adapter,
        // then clicked, without any layout pass.
        videos.expandGroup(0);
        videos.getExpandableListAdapter().getChildView(0, 0, false, null, videos).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCourseScheduleActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v11", play.getStringExtra("kpid"));
        assertEquals("1", play.getStringExtra("model"));
        waitPastTheDebounce();
        // Child 1 of group 0 is the locked lesson and is built as the group's last child; for 501
        // it leads to the order screen.
        videos.getExpandableListAdapter().getChildView(0, 1, true, null, videos).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("v12", order.getStringExtra("kpid"));

        open("401", 4); // bought
        videos = expand(0, R.id.video_elv);
        // For the bought commodity 401, the same tap on the second lesson starts an intent with
        // kpid v22 instead.
        videos.getExpandableListAdapter().getChildView(0, 1, true, null, videos).performClick();
        assertEquals("v22", shadowOf(activity).getNextStartedActivity().getStringExtra("kpid"));

        // the free lesson plays from the video list; on the play page a locked one orders with coupons (no fromid)
        PlayCourseScheduleActivity player = Robolectric.buildActivity(PlayCourseScheduleActivity.class, play).setup().get();
        activity = player;
        // The video code is filled in asynchronously, so it is awaited before the URL, the
        // server's media path for v11, is compared.
        await(() -> player.videoView.getVideocode() != null);
        assertEquals(server.url() + "/media/ld/v11.mp4", player.videoView.getVideocode());
        rows = await(() -> activity.findViewById(R.id.class_list_rv));
        // the play page reopens the module opened last
        videos = await(() -> rows.getChildCount() == 4 && rows.getChildAt(0).findViewById(R.id.video_elv).isShown()
                ? rows.getChildAt(0).<ExpandableListView>findViewById(R.id.video_elv) : null);
        // Without this wait, the tap could fall inside the debounce window started by the player
        // page and start nothing.
        waitPastTheDebounce();
        videos.getExpandableListAdapter().getChildView(0, 1, true, null, videos).performClick();
        order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        // getIntExtra defaults to 0, so 0 here means the order intent carries no fromid or carries
        // 0, unlike the 6 sent from the catalogue page.
        assertEquals(0, order.getIntExtra("fromid", 0));
        assertEquals("501", ((CommodityData) order.getSerializableExtra("commodityData")).getId());
    }

    @Test
    public void aSectionTreeOfGrade3ShowsItsLessons() {
        open("501", 4);
        ListView tree = expand(2, R.id.shiti_lv);
        // As with the knowledge points, two taps open two levels, leaving two lessons at positions
        // 2 and 3 with the second one locked.
        tap(tree, 0);
        tap(tree, 1);
        assertEquals(4, tree.getAdapter().getCount());
        View locked = tree.getAdapter().getView(3, null, tree);
        assertEquals("第2节 真题串讲", title(locked, R.id.childChildTV));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.buy_tv).getVisibility());

        Intent play = tap(tree, 2);
        assertEquals(PlayCourseScheduleActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("s11", play.getStringExtra("kpid"));
        assertEquals("3", play.getStringExtra("model"));
        waitPastTheDebounce();
        Intent order = tap(tree, 3);
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("s12", order.getStringExtra("kpid"));
    }

    private static List<TreePoint> fourLevels() {
        // The third argument of each point is the first argument of the point before it, chaining
        // "1" to "4" into four levels. Only the last point differs in its fourth argument.
        return Arrays.asList(new TreePoint("1", "第1章", "0", "0", 0, null), new TreePoint("2", "第1节", "1", "0", 0, null),
                new TreePoint("3", "考点组", "2", "0", 0, null), new TreePoint("4", "考点1", "3", "1", 0, null));
    }

    /** Collapsing the root of a fully expanded tree of four levels hides every level under it. */
    @Test
    public void collapsingARootHidesEveryLevelUnderIt() {
        // A bare BaseActivity serves as the host, so the adapters can be tested without the
        // catalogue page or the network.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The models "14" and "3" match the knowledge-point and section trees seen in the tests
        // above.
        CourseTreeAdapter2 tree = new CourseTreeAdapter2(null, "14", host, fourLevels(), new HashMap<>(), null, "101601", null, 0, (PlayCourseScheduleActivity) null, null);
        CourseTreeAdapter3 sections = new CourseTreeAdapter3(null, "3", host, fourLevels(), new HashMap<>(), null, "101601", null, 0, (PlayCourseScheduleActivity) null);
        // Each click on row n reveals row n+1, so clicking rows 0, 1 and 2 in turn grows each
        // adapter from 1 row to 4.
        for (int row = 0; row < 3; row++) {
            tree.onItemClick(row);
            sections.onItemClick(row);
        }
        assertEquals(4, tree.getCount());
        assertEquals(4, sections.getCount());
        // One click on the now-open root must drop all three lower levels, not just the one
        // directly under it, leaving 1 row.
        tree.onItemClick(0);
        sections.onItemClick(0);
        assertEquals(1, tree.getCount());
        assertEquals(1, sections.getCount());
    }

    /** Bought: the download list; a retake right: the main screen; none: the sign-up dialog. */
    @Test
    public void theDownloadIconFollowsTheRights() {
        open("401", 4);
        // For the bought commodity 401, row 1, the knowledge-point module, starts the download
        // list with model "14", its title and course 101602.
        rows.getChildAt(1).findViewById(R.id.download_iv).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCourseListActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(1, download.getIntExtra("isClass", 0));
        assertEquals("14", download.getStringExtra("model"));
        assertEquals("章节考点", download.getStringExtra("modeltitle"));
        assertEquals("101602", ((HomeSelectCourse.CourseListBean) download.getSerializableExtra("course")).getId());

        open("501", 4);
        rows.getChildAt(0).findViewById(R.id.download_iv).performClick();
        // For 501, the icon leads to the main screen instead.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        open("502", 4); // only ordered, never paid: its lessons stay locked
        ExpandableListView videos = expand(0, R.id.video_elv);
        assertEquals(View.VISIBLE, videos.getExpandableListAdapter().getChildView(0, 1, true, null, videos)
                .findViewById(R.id.buy_tv).getVisibility());
        rows.getChildAt(0).findViewById(R.id.download_iv).performClick();
        // ShadowDialog.getLatestDialog returns the dialog shown last, which is the sign-up prompt
        // opened by this tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该课程报名后才能下载哦~", title(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // Confirming the dialog sends the user to the order screen for the same commodity 502.
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("502", ((CommodityData) order.getSerializableExtra("commodityData")).getId());
    }
}
