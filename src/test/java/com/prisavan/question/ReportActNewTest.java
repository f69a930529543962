/*
 * Opens a report the way the monthly grid of SelectUnitActivity does, with type 46 and course
 * 101601. Setup logs in, sets the current course, waits for three grid cells, clicks the third,
 * and builds ReportActNew from the intent that click started. The tests read the title, the score
 * line and the two-group list of unmastered points. They check that expanding one group collapses
 * the other, that the groups survive recreation, and that group and point practice start papers
 * with types 31 and 17 and the expected question ids.
 */
package com.prisavan.question;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.QuestionNew;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActNewTest extends AppTest {
    private ActivityController<ReportActNew> controller;
    private ReportActNew act;
    private ExpandableListView list;

    @Before
    public void openTheReport() {
        login();
        HomeSelectCourse.CourseListBean course = new HomeSelectCourse.CourseListBean();
        course.setId("101601");
        App.getInstance().currentCourse = course;
        // 每月一测, as the home module opens it: the paper done last month (m03) opens its report
        SelectUnitActivity month = Robolectric.buildActivity(SelectUnitActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectUnitActivity.class).putExtra("type", 46).putExtra("courseId", "101601")).setup().get();
        GridView grid = month.findViewById(R.id.gridview_unit);
        // The grid fills only after loading, so its count is awaited before position 2 is clicked.
        await(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        controller = Robolectric.buildActivity(ReportActNew.class, shadowOf(month).getNextStartedActivity()).setup();
        act = controller.get();
        // The list is awaited until findViewById returns it.
        list = await(() -> (ExpandableListView) act.findViewById(R.id.class_list_elv));
    }

    /**
     * Reads the serialized QuestionAct.Paper under "paper" and collects its question ids in order.
     */
    private static List<String> qids(Intent intent) {
        List<String> qids = new ArrayList<>();
        for (QuestionNew q : ((QuestionAct.Paper) intent.getSerializableExtra("paper")).getQuestionList()) {
            qids.add(q.getQid());
        }
        return qids;
    }

    @Test
    public void showsTheScoreAndTheUnmasteredPointsOneGroupOpenAtATime() {
        assertEquals("上月月考", ((TextView) act.findViewById(R.id.report_title)).getText().toString());
        assertEquals("得分：1/7    正确率：33%", ((TextView) act.findViewById(R.id.report_score)).getText().toString());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Expanding group 1 after group 0 leaves only group 1 open.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void theUnmasteredPointsOutliveTheScreensRecreation() {
        // recreate() destroys and rebuilds the activity, and the rebuilt list still holds both
        // groups.
        controller.recreate();
        ExpandableListView again = controller.get().findViewById(R.id.class_list_elv);
        assertEquals(2, again.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void groupPracticeAndAPointsPracticeOpenTheirPapers() {
        // With both groups collapsed, child 1 of the list is group 1's row; its practice button
        // starts a type 31 paper of q3 and q4.
        list.getChildAt(1).findViewById(R.id.report_group_practice).performClick();
        Intent practice = awaitStarted(act);
        assertEquals("31", practice.getStringExtra("type"));
        assertEquals(List.of("q3", "q4"), qids(practice));

        list.expandGroup(0);
        // Laying out the list after expanding group 0 creates its child rows, so child 1 is the
        // first point under group 0; clicking it starts a type 17 paper of q2 alone.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        Intent point = awaitStarted(act);
        assertEquals("17", point.getStringExtra("type"));
        assertEquals("考点练习", point.getStringExtra("title"));
        assertEquals(List.of("q2"), qids(point));
    }
}
