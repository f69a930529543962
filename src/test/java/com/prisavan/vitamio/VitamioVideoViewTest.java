package com.prisavan.vitamio;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.PlayChaptersAndLessonsActivity;
import com.prisavan.bean.HomeSelectCourse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.vov.vitamio.MediaPlayer;

import static com.prisavan.vitamio.Players.player;
import static com.prisavan.vitamio.Players.surfaceReady;
import static com.prisavan.vitamio.Players.tap;
import static com.prisavan.vitamio.Players.text;
import static com.prisavan.vitamio.Players.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's controls, on the chapter-lesson screen. */
public class VitamioVideoViewTest extends AppTest {

    /**
     * Polls until the play button shows and the view holds a player, since the player only exists
     * once a source is opened; only then does the click start playback, which is checked right
     * after.
     */
    private static void resumeAtFirstFrame(PlayChaptersAndLessonsActivity activity) {
        View play = activity.findViewById(R.id.video_play);
        await(() -> play.getVisibility() == View.VISIBLE && player(activity.videoView) != null);
        play.performClick();
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void switchesSpeedRatioAndDefinitionAndWaitsOutBuffering() {
        login();
        wifi();
        App.getInstance().currentCourse = new Gson().fromJson("{\"id\":\"101601\",\"title\":\"建设工程经济\"}", HomeSelectCourse.CourseListBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayChaptersAndLessonsActivity.class).putExtra("kpid", "7001").putExtra("model", "5");
        PlayChaptersAndLessonsActivity activity = Robolectric.buildActivity(PlayChaptersAndLessonsActivity.class, intent).setup().get();
        VitamioVideoView video = activity.videoView;
        VitamioMediaController controls = activity.mediaController;
        // Fires the surface callbacks the video view registered, standing in for the platform's
        // layout pass.
        surfaceReady(video);
        resumeAtFirstFrame(activity);

        tap(controls, "1.0X");
        assertEquals(1.25f, video.getPlayBackSpeed(), 0f);
        tap(controls, "原始");
        assertEquals(2, video.getRatioModel());
        assertNotNull(text(controls, "75%"));

        tap(controls, "流畅");
        assertEquals("正在为您切换为标清", latestToast());
        assertEquals(server.url() + "/media/sd/7001.mp4", video.getUrl());
        assertNotNull(text(controls, "标清"));
        // The definition switch loads the new source, so playback has to be awaited and started
        // again.
        resumeAtFirstFrame(activity);
        long from = video.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(from + 5000, video.getCurrentPosition());

        MediaPlayer player = player(video);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(player, "onInfoListener");
        info.onInfo(player, 701, 0);
        assertFalse(video.isPlaying());
        info.onInfo(player, 702, 0);
        assertTrue(video.isPlaying());
    }
}
