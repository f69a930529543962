/*
 * Tests the free trial player for a term on wifi, with a logged-in user and course 101601 as the
 * app's current course. play() launches a term's trial by termid and grad, readies the video
 * surface and starts playback with a tap once the play button shows. seekEndsTrial() seeks and
 * reports whether a newly shown dialog stopped the video. A grouped term (grad "2") is checked to
 * stop between 59 and 61 seconds and a flat one (grad "1") between 89 and 91 seconds, and the end
 * dialog is checked to lead to service selection.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.vitamio.VitamioVideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.prisavan.vitamio.Players.surfaceReady;
import static com.prisavan.vitamio.Players.tap;
import static com.prisavan.vitamio.Players.text;
import static com.prisavan.vitamio.Players.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayFreeVideoActivityTest extends AppTest {

    @Before
    public void onWifiWithACourse() {
        login();
        wifi();
        // The purchase intent is later expected to carry this course's id as courseId.
        App.getInstance().currentCourse = new Gson().fromJson("{\"id\":\"101601\",\"title\":\"建设工程经济\"}", HomeSelectCourse.CourseListBean.class);
    }

    /** Starts the trial of a term and taps play once the first video is ready. */
    private PlayFreeVideoActivity play(String termid, String grad) {
        Intent intent = PlayFreeVideoActivityNew.newIntent(RuntimeEnvironment.getApplication()).putExtra("termid", termid).putExtra("grad", grad);
        PlayFreeVideoActivity activity = Robolectric.buildActivity(PlayFreeVideoActivity.class, intent).setup().get();
        VitamioVideoView video = activity.findViewById(R.id.fragment_video_alivc_player);
        surfaceReady(video);
        View play = activity.findViewById(R.id.video_play);
        await(() -> play.getVisibility() == View.VISIBLE);
        // isPlaying is false before the tap, so the trial does not start by itself; the click
        // alone starts playback.
        assertFalse(activity.isPlaying);
        play.performClick();
        assertTrue(video.isPlaying());
        return activity;
    }

    /** Seeks the playing video; true when the trial-end dialog came up. */
    private static boolean seekEndsTrial(PlayFreeVideoActivity activity, long ms) {
        // The latest dialog is captured before seeking, and the result compares identity. For
        // example, a seek to 59000 leaves the same latest dialog and gives false, while 61000
        // brings a new, showing dialog with the video stopped and gives true.
        Dialog before = ShadowDialog.getLatestDialog();
        VitamioVideoView video = activity.findViewById(R.id.fragment_video_alivc_player);
        video.seekTo(ms);
        // The dialog is only read once the player reports a position at or past the target.
        await(() -> video.getCurrentPosition() >= ms);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() && !video.isPlaying();
    }

    @Test
    public void theTrialStopsAtEachVideosLimitAndOffersTheCourse() {
        PlayFreeVideoActivity grouped = play("9001", "2");
        // Term 9001 starts on video 7002, and the purchase intent later carries that id as nodeid.
        assertEquals("7002", grouped.videoId);
        assertEquals("等值计算与应用", ((VitamioVideoView) grouped.findViewById(R.id.fragment_video_alivc_player)).getTitle());
        assertNotNull(text(grouped.findViewById(R.id.id_view_pager), "试听第一组"));
        assertFalse(seekEndsTrial(grouped, 59000));
        assertTrue(seekEndsTrial(grouped, 61000));
        Dialog end = ShadowDialog.getLatestDialog();
        assertNotNull(text(end.getWindow().getDecorView(), "免费试听已结束，是否继续观看？"));
        // Tapping 继续观看 starts SelectServicesActivity with fromid 4, the playing video as nodeid,
        // the current course's id and module "99999".
        tap(end.getWindow().getDecorView(), "继续观看");
        Intent buy = shadowOf(grouped).getNextStartedActivity();
        assertEquals(SelectServicesActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(4, buy.getIntExtra("fromid", 0));
        assertEquals("7002", buy.getStringExtra("nodeid"));
        assertEquals("101601", buy.getStringExtra("courseId"));
        assertEquals("99999", buy.getStringExtra("module"));

        // a flat list: its limit is the list's own
        PlayFreeVideoActivity flat = play("9002", "1");
        // Term 9002 starts on video 7003, and its limit lies between 89000 and 91000 ms.
        assertEquals("7003", flat.videoId);
        assertFalse(seekEndsTrial(flat, 89000));
        assertTrue(seekEndsTrial(flat, 91000));
    }
}
