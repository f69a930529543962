/*
 * Exercises the question screens from the launcher on. launch() starts ExamLauncher on a bare
 * BaseActivity for course 101601 and returns the QuestionAct intent it started. open() builds that
 * activity, and page() waits until the fragment for a question index has inflated a given view.
 * The tests cover the first question's stem, options and post-answer analysis, the video analysis
 * handed to QuestionVideoAct, and stepping through a composite question's sub-questions. They also
 * cover the login dialog when login state is cleared after launch, and the network-error toast
 * when the server URL points at a closed port. Every test calls login() before launching.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.vitamio.VitamioVideoViewOffLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import app.common.ExamLauncher;

import static com.prisavan.vitamio.Players.surfaceReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionFragmentNewTest extends AppTest {

    /** The QuestionAct intent that ExamLauncher opens for a unit of course 101601. */
    static Intent launch(int type, String unitId, String knowPointId) {
        // The host activity only gives ExamLauncher something to start from; the intent it starts
        // is awaited rather than read at once.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new ExamLauncher(host, type, "模拟考试", "101601", knowPointId).start(unitId);
        return awaitStarted(host);
    }

    private static QuestionAct open(Intent intent) {
        return Robolectric.buildActivity(QuestionAct.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of question page index once it shows the view with the given id. */
    static View page(QuestionAct act, int index, int shown) {
        // Polled through await until a match appears: questionIndex skips the other pages the
        // pager keeps, and the lookup of the shown view waits until the page has loaded its
        // question, not just created its fragment.
        return await(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                if (f instanceof QuestionFragmentNew && ((QuestionFragmentNew) f).questionIndex == index
                        && f.getView() != null && f.getView().findViewById(shown) != null) {
                    return f.getView();
                }
            }
            return null;
        });
    }

    @Test
    public void examLauncherOpensThePaperAndTheFirstQuestionShowsStemOptionsAnalysisAndPoints() {
        login();
        Intent intent = launch(5, "5001", null);
        assertEquals(QuestionAct.class.getName(), intent.getComponent().getClassName());
        QuestionAct act = open(intent);
        // Unit 5001 gives a paper of three questions, so the first page reads "1" and "/3".
        assertEquals(3, act.paper.getQuestionList().size());
        View page = page(act, 0, R.id.q_title);
        assertEquals("1", text(page, R.id.cur_question));
        assertEquals("/3", text(page, R.id.total_question));
        assertEquals("单项选择题", text(page, R.id.unit_name));
        assertTrue(text(page, R.id.q_title).startsWith("某人存入银行1000元"));
        // The options RadioGroup is the first child of q_options; option B is child index 1.
        RadioGroup options = (RadioGroup) ((ViewGroup) page.findViewById(R.id.q_options)).getChildAt(0);
        assertEquals(4, options.getChildCount());
        assertEquals("B. 1210", ((RadioButton) options.getChildAt(1)).getText().toString());
        // Clicking an option answers the question; the analysis then holds the verdict, the worked
        // sum 1000×1.1^2=1210 and the point.
        options.getChildAt(1).performClick();
        String analysis = text(page, R.id.q_analysis);
        assertTrue(analysis, analysis.contains("回答正确") && analysis.contains("1000×1.1^2=1210")
                && analysis.contains("考点：资金时间价值的计算"));
    }

    @Test
    public void theVideoAnalysisOfAnAnsweredQuestionPlaysItsPointsVideo() {
        login();
        QuestionAct act = open(launch(5, "5001", null));
        View page = page(act, 0, R.id.q_title);
        // The video button is hidden before the question is answered.
        assertEquals(View.GONE, page.findViewById(R.id.q_video).getVisibility());
        ((RadioGroup) ((ViewGroup) page.findViewById(R.id.q_options)).getChildAt(0)).getChildAt(0).performClick();
        page.findViewById(R.id.q_video).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        // The started intent carries the point's video id and the course; the player built from it
        // streams the server's /video/8101.mp4 and titles it with the point's name.
        assertEquals("v8101", intent.getStringExtra("vid"));
        assertEquals("101601", intent.getStringExtra("courseid"));
        QuestionVideoAct player = Robolectric.buildActivity(QuestionVideoAct.class, intent).setup().get();
        VitamioVideoViewOffLine video = player.findViewById(R.id.act_video_alivc_video_view);
        surfaceReady(video);
        await(video::isPlaying);
        assertEquals(server.url() + "/video/8101.mp4", video.getUrl());
        assertEquals("资金时间价值的计算", video.getTitle());
    }

    @Test
    public void aCompositeQuestionLoadsEachSubQuestion() {
        login();
        QuestionAct act = open(launch(5, "5001", null));
        ((ViewPager) act.findViewById(R.id.question_pager)).setCurrentItem(2);
        View page = page(act, 2, R.id.q_title);
        assertEquals("  综合题  共二题", text(page, R.id.id_title_others));
        assertEquals("第1小题 / 共2题", text(page, R.id.group_index));
        assertTrue(text(page, R.id.q_title).startsWith("某企业年末资产负债表"));
        // group_next loads the second sub-question, and the title changes only after loading, so
        // it is awaited until it starts with "(2)".
        page.findViewById(R.id.group_next).performClick();
        assertEquals("(2) 存货属于非流动资产。", await(() -> {
            String title = text(page, R.id.q_title);
            return title.startsWith("(2)") ? title : null;
        }));
    }

    @Test
    public void aQuestionAskedWithoutALoginShowsTheLoginWall() {
        login();
        Intent intent = launch(5, "5001", null);
        // Clearing the login state and the default preferences after launch leaves a valid intent
        // but no login when the screen opens.
        App.clearLoginState();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        QuestionAct act = open(intent);
        // Only a dialog holding popw_btn counts as the login wall; its button then starts
        // ChooseLoginModeActivity.
        Dialog wall = await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn) != null ? ShadowDialog.getLatestDialog() : null);
        wall.findViewById(R.id.popw_btn).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestShowsTheNetworkError() throws Exception {
        login();
        Intent intent = launch(5, "5001", null);
        // Port 0 binds a free port, and closing the socket at the end of the try leaves that port
        // with no listener, so requests to serverUrl fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            App.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        open(intent);
        // The failed request shows a toast with the network_error string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), await(AppTest::latestToast));
    }
}
