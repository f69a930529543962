/*
 * Tests the unit grid of SelectUnitActivity for course 101601 across paper types. The types are 46
 * (monthly), 5 (mock), 6 and 293 (pre-exam), and type 293 is also tried in the states 0, 2, 3 and
 * -1. Before each test the server's recorded requests for /study/getUnitlist and
 * /question/getPaper are taken and cleared, so the assertions see only this test's requests.
 * open() launches the screen with extras given as name/value pairs, and cell() and tap() work on
 * grid positions. dialogMessage() reads the newest ConfirmDialog, and tapDialogOk() confirms the
 * latest dialog and runs the main looper.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectUnitActivityTest extends AppTest {

    private List<Map<String, String>> units;
    private List<Map<String, String>> papers;
    private SelectUnitActivity activity;
    private GridView grid;

    @Before
    public void logIn() {
        login();
        // These lists are read after the activity has run, each entry being the parameter map of
        // one request.
        units = server.calls("/study/getUnitlist");
        units.clear();
        papers = server.calls("/question/getPaper");
        papers.clear();
    }

    private void open(int type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUnitActivity.class)
                .putExtra("type", type).putExtra("courseId", "101601");
        // The extras go in pairs, so ("state", "1") becomes putExtra("state", "1"); an odd count
        // would index past the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity = Robolectric.buildActivity(SelectUnitActivity.class, intent).setup().get();
        // The grid is taken from the latest activity, since one test opens the screen twice.
        grid = activity.findViewById(R.id.gridview_unit);
    }

    private String cell(int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The message of the latest message dialog (a loading dialog may come after it). */
    private static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // reduce keeps the last ConfirmDialog shown, skipping any later loading dialog; get()
        // throws if no ConfirmDialog was shown.
        Dialog dialog = shown.stream().filter(d -> d instanceof ConfirmDialog).reduce((a, b) -> b).get();
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void tapDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Idling the main looper runs work posted by the click before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthlyPapersStartReportOrSayExpired() {
        open(46);
        assertEquals("月度考试", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // The monthly list has three papers: 0 expired, 1 startable, 2 already done.
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("已过期", cell(0, R.id.unit_state_tv));
        assertEquals("开始考试", cell(1, R.id.unit_state_tv));

        tap(0);
        assertEquals("本试卷已过期，详情请咨询您的私人学习顾问", dialogMessage());
        tap(1);
        assertEquals(2, ((QuestionAct.Paper) awaitStarted(activity).getSerializableExtra("paper")).getQuestionList().size());
        // Starting a monthly paper requests it by paperid, with type 46 and from "www".
        assertEquals("m02", papers.get(0).get("paperid"));
        assertEquals("46", papers.get(0).get("type"));
        assertEquals("www", papers.get(0).get("from"));
        tap(2);
        // The done paper opens its report without waiting, in analysis mode with month set.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActNew.class.getName(), report.getComponent().getClassName());
        assertEquals("m03", report.getStringExtra("reportPaperId"));
        assertEquals("46", report.getStringExtra("learnType"));
        assertTrue(report.getBooleanExtra("month", false));
        assertTrue(report.getBooleanExtra("isAnalysisMode", false));
    }

    @Test
    public void mockPapersAreListedWithTheExamDateAndStartByUnit() {
        open(5);
        assertEquals("模拟试题", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        await(() -> grid.getAdapter().getCount() == 2);
        // The mock screen, type 5, asks the server for units of type "3".
        assertEquals("3", units.get(0).get("type"));
        assertEquals("模拟试卷二", cell(1, R.id.unit_title_tv));
        assertEquals("考期：2027-09-18", cell(1, R.id.unit_state_tv));
        tap(1);
        assertEquals(2, ((QuestionAct.Paper) awaitStarted(activity).getSerializableExtra("paper")).getQuestionList().size());
        // Mock papers are requested by unitid rather than by paperid.
        assertEquals("u302", papers.get(0).get("unitid"));
        assertEquals("5", papers.get(0).get("type"));
    }

    /** Type 6 lists the papers of mode 2, type 293 (押题) those of mode 6. */
    @Test
    public void preExamPapersOfBothTypes() {
        open(6, "state", "1");
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("2027考前押题卷（一）", cell(0, R.id.unit_title_tv));

        // This is the second open in the same test, so its unit request is entry 1; type 293 asks
        // for units of type "6".
        open(293, "state", "1");
        assertEquals("考前押题", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals("6", units.get(1).get("type"));
        tap(0);
        // The paper request comes asynchronously, so the test waits for it before reading entry 0.
        await(() -> papers.size() == 1);
        assertEquals("9001", papers.get(0).get("unitid"));
        assertEquals("293", papers.get(0).get("type"));
    }

    /** Not bought: the message, no list, closed on OK; none open yet: the message over the list. */
    @Test
    public void aLockedPreExamSaysWhyAndCloses() {
        // In state 2 the screen shows the message and finishes on OK without ever requesting
        // units.
        open(293, "state", "2");
        assertEquals("本科目押题开放未购买，详情请咨询您的私人学习顾问", dialogMessage());
        tapDialogOk();
        assertTrue(activity.isFinishing());
        assertEquals(0, units.size());

        // State 0 shows its message but still requests the unit list once.
        open(293, "state", "0");
        assertEquals("本科目暂无押题开放，详情请咨询您的私人学习顾问", dialogMessage());
        await(() -> units.size() == 1);
    }

    @Test
    public void tooEarlyOffersToChangeTheExamDateOnce() {
        // In state 3 with no earlier date change, OK opens ChangeTimeActivity for the course and
        // finishes this screen.
        open(293, "state", "3", "changekaoqitimes", "0");
        assertEquals("考前押题在您当次考试前20天推出，请先完成其它模块的学习", dialogMessage());
        tapDialogOk();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeTimeActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("101601", change.getStringExtra("courseId"));
        assertTrue(activity.isFinishing());

        // With one date change already made, OK is followed by the already-changed message, and no
        // units are requested.
        open(293, "state", "-1", "changekaoqitimes", "1");
        tapDialogOk();
        assertEquals("您已更换过考期了", dialogMessage());
        assertEquals(0, units.size());
    }
}
