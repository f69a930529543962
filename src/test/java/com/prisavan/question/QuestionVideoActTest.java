/*
 * Runs QuestionVideoAct on local files and on the test server's stream. open() builds the activity
 * for a local file with isLocal set, calls surfaceReady on its video view and idles the main
 * looper before a test looks at playback. The tests check landscape fullscreen playback and the
 * replay prompt at the end. They check that the study heartbeat and progress reporter run only
 * while the activity is resumed and stop on destroy, leaving one video_history entry. They check
 * that a video watched 30 seconds resumes there while one watched 4 seconds starts over.
 */
package com.prisavan.question;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoViewOffLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.common.PlayProgressReporter;
import app.common.StudyHeartbeat;
import io.vov.vitamio.MediaPlayer;

import static com.prisavan.vitamio.Players.surfaceReady;
import static com.prisavan.vitamio.Players.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionVideoActTest extends AppTest {

    /**
     * The extras name the file path, title, course and model, with isLocal true.
     */
    private ActivityController<QuestionVideoAct> open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionVideoAct.class)
                .putExtra("vid", "7001").putExtra("videoPath", file.getAbsolutePath()).putExtra("title", "第3题 讲解")
                .putExtra("courseid", "101601").putExtra("model", "5").putExtra("isLocal", true);
        ActivityController<QuestionVideoAct> controller = Robolectric.buildActivity(QuestionVideoAct.class, intent).setup();
        surfaceReady(video(controller));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static VitamioVideoViewOffLine video(ActivityController<QuestionVideoAct> controller) {
        return controller.get().findViewById(R.id.act_video_alivc_video_view);
    }

    @Test
    public void playsALocalFileFullscreenInLandscapeAndOffersAReplayAtTheEnd() throws Exception {
        File file = File.createTempFile("lesson", ".mp4");
        // Sixteen zero bytes only make the file exist and non-empty.
        Files.write(file.toPath(), new byte[16]);
        QuestionVideoAct activity = open(file).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        VitamioVideoViewOffLine video = activity.findViewById(R.id.act_video_alivc_video_view);
        assertTrue(video.isPlaying());
        assertEquals("第3题 讲解", video.getTitle());

        // Advancing the looper clock by MediaPlayer.nominalDuration plays the file to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayer.nominalDuration));
        assertTrue(!video.isPlaying());
        VitamioMediaController controls = activity.findViewById(R.id.act_video_alivc_video_controller);
        // The end-of-video prompt on the controller is tapped; playback restarts from position 0.
        tap(controls, "视频播放完成 \n点击重新播放");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void aStreamedVideoKeepsItsHistoryApartAndReportsOnlyWhileItsScreenLives() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionVideoAct.class)
                .putExtra("vid", "v8101").putExtra("videoPath", server.url() + "/video/8101.mp4").putExtra("courseid", "101601").putExtra("model", "5");
        ActivityController<QuestionVideoAct> controller = Robolectric.buildActivity(QuestionVideoAct.class, intent).setup();
        surfaceReady(video(controller));
        await(() -> video(controller).isPlaying());
        // The private studyHeartbeat and progressReporter fields are read by reflection to check
        // whether they are running.
        StudyHeartbeat beats = ReflectionHelpers.getField(controller.get(), "studyHeartbeat");
        PlayProgressReporter progress = ReflectionHelpers.getField(controller.get(), "progressReporter");
        // Pausing stops the heartbeat, and resuming restarts both it and the progress reporter.
        controller.pause();
        assertFalse(beats.isStarted());
        controller.resume();
        assertTrue(beats.isStarted() && progress.isStarted());
        controller.pause().stop().destroy();
        assertFalse(beats.isStarted() || progress.isStarted());
        // After destroy, exactly one entry is kept in the video_history preferences.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("video_history", 0).getAll().size());
    }

    @Test
    public void aVideoResumesWhereItWasLeft() throws Exception {
        File file = File.createTempFile("lesson", ".mp4");
        Files.write(file.toPath(), new byte[16]);
        ActivityController<QuestionVideoAct> first = open(file);
        // Thirty seconds of looper time move the position to about 30000 ms before the screen is
        // torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        first.pause().stop().destroy();

        ActivityController<QuestionVideoAct> second = open(file);
        await(() -> video(second).isPlaying());
        long resumed = video(second).getCurrentPosition();
        // The range 30000 to 31000 ms allows up to a second of play after the resume.
        assertTrue(resumed + " ms", resumed >= 30000 && resumed < 31000);
        second.pause().stop().destroy();

        // the first seconds are not worth remembering
        ActivityController<QuestionVideoAct> third = open(File.createTempFile("other", ".mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        third.pause().stop().destroy();
        // Reopening the third file by its URL path finds no position remembered after 4 seconds,
        // so playback starts below 1000 ms.
        assertTrue(video(open(new File(video(third).getUrl()))).getCurrentPosition() < 1000);
    }
}
