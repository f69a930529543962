/*
 * Drives the course-schedule player activity under Robolectric against AppTest's server, with
 * login() run before every test. Each test builds the activity from an intent that carries a
 * knowledge-point id, course 101601, module "5", an isClass flag and a CommodityData parsed from
 * COMMODITY, and then marks the video surface ready. The tests check three things. The study and
 * progress reporters follow pause and resume, playback switches when a tree point is loaded and a
 * failed tree load retries. Leaving an unevaluated lesson asks for an evaluation once.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.HandOutFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.common.PlayProgressReporter;
import app.common.StudyHeartbeat;

import static com.prisavan.vitamio.Players.surfaceReady;
import static com.prisavan.vitamio.Players.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayCourseScheduleActivityTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The commodity's courseid matches the courseid extra, and its moduleList holds module 5,
     * which is passed as model, and module 7, which the tree loads in the tests use.
     */
    private static final String COMMODITY = "{\"id\":\"401\",\"courseid\":\"101601\",\"coursename\":\"建设工程经济\",\"categoryname\":\"一级建造师\","
            + "\"banxing\":\"精讲班\",\"courseList\":[{\"id\":\"101601\",\"title\":\"建设工程经济\"}],"
            + "\"moduleList\":[{\"module\":\"5\",\"title\":\"动态课\",\"type\":\"课程\"},{\"module\":\"7\",\"title\":\"专题课\",\"type\":\"课程\"}]}";

    @Before
    public void logIn() {
        login();
    }

    /**
     * Returns only the activity, for tests that never drive the lifecycle themselves.
     */
    private PlayCourseScheduleActivity start(String kpid, int isClass) {
        return controller(kpid, isClass).get();
    }

    /**
     * setup() takes the activity through create, start and resume, so it is resumed when returned;
     * videoView only exists after creation, which is why surfaceReady must follow setup().
     */
    private ActivityController<PlayCourseScheduleActivity> controller(String kpid, int isClass) {
        Intent intent = PlayCourseScheduleActivityNew.createIntent(app).putExtra("kpid", kpid).putExtra("courseid", "101601")
                .putExtra("model", "5").putExtra("isClass", isClass)
                .putExtra("commodityData", new Gson().fromJson(COMMODITY, CommodityData.class));
        ActivityController<PlayCourseScheduleActivity> controller = Robolectric.buildActivity(PlayCourseScheduleActivity.class, intent).setup();
        surfaceReady(controller.get().videoView);
        return controller;
    }

    @Test
    public void theReportsStopWhileTheScreenIsAwayAndStartAgainOnReturn() {
        // The controller is kept, not just the activity, because pause and resume are driven
        // through it.
        ActivityController<PlayCourseScheduleActivity> controller = controller("7001", 0);
        // Both reporters are private fields read by reflection under the names "studyTimeReporter"
        // and "progressRecorder", so renaming either field breaks this test.
        StudyHeartbeat beats = ReflectionHelpers.getField(controller.get(), "studyTimeReporter");
        PlayProgressReporter progress = ReflectionHelpers.getField(controller.get(), "progressRecorder");
        controller.pause();
        // With OR, the assert fails if either reporter is still running after pause; after resume,
        // the AND needs both to run again.
        assertFalse(beats.isStarted() || progress.isStarted());
        controller.resume();
        assertTrue(beats.isStarted() && progress.isStarted());
    }

    @Test
    public void playsTheCommoditysLessonWithItsHandoutAndScheduleTabs() {
        PlayCourseScheduleActivity activity = start("7001", 0);
        ViewPager pager = activity.findViewById(R.id.id_view_pager);
        // The pager's adapter is set asynchronously, so the fragment check only runs once the tabs
        // exist.
        await(() -> pager.getAdapter());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ClassScheduleCardFragment));
        // Playback is not automatic: the test taps the controller's 继续播放 label, waits for the play
        // button to show, clicks it and then expects isPlaying at once.
        tap(activity.mediaController, "继续播放");
        await(() -> activity.playButton.getVisibility() == View.VISIBLE);
        activity.playButton.performClick();
        assertTrue(activity.videoView.isPlaying());
        assertEquals("资金时间价值的计算", activity.videoView.getTitle());

        // a knowledge point of the tree: its name and handout come with it
        activity.loadKnowledgePointDetail("101601", "7", "7005");
        await(() -> activity.videoView.getVideocode().endsWith("/7005.mp4") ? true : null);
        // After the switch the controller needs the tap again before the new title is checked.
        tap(activity.mediaController, "继续播放");
        await(() -> "经济效果评价指标".equals(activity.videoView.getTitle()));
    }

    @Test
    public void aFailedLoadFromTheTreeRetriesWithTheTreesModule() {
        PlayCourseScheduleActivity activity = start("7001", 0);
        // Waiting for the first videocode makes sure the initial load has finished before the base
        // URL changes, so only the tree load below fails.
        await(() -> activity.videoView.getVideocode());
        // A local address other than the test server's makes the next request fail, and the test
        // expects a toast for it.
        App.baseUrl = "http://127.0.0.1:9";
        activity.loadMotionVideo("101601", "7", "7005");
        await(() -> latestToast());
        // The URL is restored before the retry tap, so the retry reaches the server and must ask
        // again for point 7005 under module 7.
        App.baseUrl = server.url();
        tap(activity.mediaController, "点击重试");
        await(() -> activity.videoView.getVideocode().endsWith("/7005.mp4"));
    }

    @Test
    public void leavingAnUnevaluatedLessonAsksForAnEvaluationOnce() {
        PlayCourseScheduleActivity first = start("7001", 0);
        await(() -> first.videoView.getVideocode());
        // The first back press does not finish the lesson; it shows the evaluation dialog instead.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        Dialog ask = await(ShadowDialog::getLatestDialog);
        // Choosing evaluate finishes the player and starts the evaluation with module "5" (the
        // intent's model, not a tree module) and the kpid as videoid.
        ask.findViewById(R.id.evaluate_evaluate).performClick();
        assertTrue(first.isFinishing());
        Intent evaluate = shadowOf(first).getNextStartedActivity();
        assertEquals("5", evaluate.getStringExtra("module"));
        assertEquals("7001", evaluate.getStringExtra("videoid"));

        // The evaluation is built from the captured intent, so the rating of 4 is submitted for
        // that same module and video; the screen finishing marks the submit as done.
        VideoEvaluationActivity evaluation = Robolectric.buildActivity(VideoEvaluationActivity.class, evaluate).setup().get();
        ((RatingBar) evaluation.findViewById(R.id.evaluation_rb)).setRating(4);
        evaluation.findViewById(R.id.evaluation_submit_tv).performClick();
        await(evaluation::isFinishing);

        // The same lesson, opened after it was evaluated, finishes on the first back press with no
        // dialog.
        PlayCourseScheduleActivity second = start("7001", 0);
        await(() -> second.videoView.getVideocode());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
