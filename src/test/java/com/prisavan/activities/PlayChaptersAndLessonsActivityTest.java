/*
 * Tests the lesson player screen under Robolectric against the test server. Each test logs in and
 * chooses course 101601 on the App singleton. start() then builds the activity with a lesson id,
 * model "5" and an optional catalogue, and passes its video view to the Players helper. The tests
 * cover the mobile-data warning before play, loading without a chosen course, the reporters
 * pausing while the screen is away, the catalogue reload after a purchase flag, the guest login
 * wall, the agreement dialog, and caching video and PDF through the download managers. The
 * remaining tests check the progress and heartbeat posts. The private helpers turn the rendered
 * catalogue and the server's JSON answers into values the assertions compare.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;
import app.common.PlayProgressReporter;
import app.common.StudyHeartbeat;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static com.prisavan.vitamio.Players.surfaceReady;
import static com.prisavan.vitamio.Players.tap;
import static com.prisavan.vitamio.Players.text;
import static com.prisavan.vitamio.Players.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayChaptersAndLessonsActivityTest extends AppTest {
    /**
     * The application context used for intents, preferences and the files directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void chooseCourse() {
        account = login();
        App.getInstance().currentCourse = new Gson().fromJson("{\"id\":\"101601\",\"title\":\"建设工程经济\"}", HomeSelectCourse.CourseListBean.class);
    }

    private ActivityController<PlayChaptersAndLessonsActivity> start(String kpid, ChaptersAndLessons chapters) {
        Intent intent = new Intent(app, PlayChaptersAndLessonsActivity.class)
                .putExtra("kpid", kpid).putExtra("model", "5").putExtra("chaptersAndLessons", chapters);
        ActivityController<PlayChaptersAndLessonsActivity> controller = Robolectric.buildActivity(PlayChaptersAndLessonsActivity.class, intent).setup();
        // Run once right after setup, before any test taps the player.
        surfaceReady(controller.get().videoView);
        return controller;
    }

    /**
     * Fetches course 101601's catalogue from the server with type "5", the same as the model extra
     * passed by start().
     */
    private ChaptersAndLessons chapters() {
        return new Gson().fromJson(post("/video/getvideolist", "uid", account.getUid(), "sessionid", account.getSessionid(),
                "courseid", "101601", "type", "5"), ChaptersAndLessons.class);
    }

    /** The texts of the catalogue page's rows. */
    private static String catalogue(PlayChaptersAndLessonsActivity activity) {
        ListView list = activity.findViewById(R.id.catalog_lv);
        StringBuilder rows = new StringBuilder();
        // Each row's text is followed by '|', so an empty catalogue gives "", as the purchase test
        // expects before its reload.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.catalog_item_tv)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void onMobileDataLoadsTheLessonAndPlaysAfterTheWarningAndThePlayButton() {
        PlayChaptersAndLessonsActivity activity = start("7001", chapters()).get();
        // A non-null video code marks the lesson as loaded.
        await(() -> activity.videoView.getVideocode());
        assertEquals(server.url() + "/img/v7001.png", ReflectionHelpers.getField(activity.findViewById(R.id.video_cover), "mUrl"));
        ViewPager pager = activity.findViewById(R.id.id_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager has three pages and opens on the middle one, index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第一章 资金时间价值|资金时间价值的计算|等值计算与应用|第二章 利率|名义利率与有效利率|", catalogue(activity));
        // The lesson's id is recorded in the "app_settings" preferences as the last video.
        assertEquals("7001", app.getSharedPreferences("app_settings", 0).getString("last_video_kp", null));

        // On mobile data, playing waits behind the controller's warning. Accepting it shows the
        // play button, but nothing plays until that button is clicked.
        tap(activity.mediaController, "继续播放");
        View play = activity.findViewById(R.id.video_play);
        await(() -> play.getVisibility() == View.VISIBLE);
        assertFalse(activity.videoView.isPlaying());
        assertEquals("资金时间价值的计算", activity.videoView.getTitle());
        play.performClick();
        assertTrue(activity.videoView.isPlaying());
        // Advances the main looper by 5 s of simulated time, so the position reads 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5000, activity.videoView.getCurrentPosition());
    }

    @Test
    public void aLessonOpenedWithItsCourseLoadsWhenNoCourseIsChosen() {
        // With no course chosen, the course comes from the "courseid" extra instead.
        App.getInstance().currentCourse = null;
        PlayChaptersAndLessonsActivity activity = Robolectric.buildActivity(PlayChaptersAndLessonsActivity.class,
                new Intent(app, PlayChaptersAndLessonsActivity.class).putExtra("kpid", "7001").putExtra("model", "5")
                        .putExtra("courseid", "101601")).setup().get();
        await(() -> activity.videoView.getVideocode());
        assertEquals("资金时间价值的计算", activity.getLessonTitle());
    }

    @Test
    public void theReportsStopWhileTheScreenIsAwayAndStartAgainOnReturn() {
        ActivityController<PlayChaptersAndLessonsActivity> controller = start("7001", null);
        // Both reporters are private fields, read by reflection to check that they stop on pause
        // and start again on resume.
        StudyHeartbeat beats = ReflectionHelpers.getField(controller.get(), "studyHeartbeat");
        PlayProgressReporter progress = ReflectionHelpers.getField(controller.get(), "watchRecorder");
        controller.pause();
        assertFalse(beats.isStarted() || progress.isStarted());
        controller.resume();
        assertTrue(beats.isStarted() && progress.isStarted());
    }

    @Test
    public void aPurchaseElsewhereReloadsTheCatalogueOnResume() {
        ActivityController<PlayChaptersAndLessonsActivity> controller = start("7001", null);
        PlayChaptersAndLessonsActivity activity = controller.get();
        await(() -> activity.videoView.getVideocode());
        // Started without a catalogue, the page shows no rows until something reloads it.
        assertEquals("", catalogue(activity));

        // A static flag set as another screen would set it. Resuming consumes the flag and reloads
        // the catalogue. The reload caches the catalogue JSON, now with "isbuy" "1", and the
        // course id in the default preferences.
        SelectServicesActivity.refreshRequired = true;
        controller.pause().resume();
        assertFalse(SelectServicesActivity.refreshRequired);
        String cached = await(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("chaptersAndLessons", null));
        assertTrue(cached.contains("\"isbuy\":\"1\""));
        assertEquals("101601", PreferenceManager.getDefaultSharedPreferences(app).getString("courseId", null));
        await(() -> catalogue(activity).contains("等值计算与应用|"));
    }

    @Test
    public void aGuestMeetsTheLoginWallAndAnUnsignedCourseTheAgreement() {
        // An empty Account stands for a guest, which meets the login wall.
        App.saveAccount(app, new Account());
        PlayChaptersAndLessonsActivity guest = start("7001", null).get();
        Dialog wall = await(ShadowDialog::getLatestDialog);
        wall.findViewById(R.id.popw_btn).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        PlayChaptersAndLessonsActivity closing = start("7001", null).get();
        // Waits for a dialog other than the first wall, since the first one is still the latest
        // until the new screen shows its own.
        Dialog again = await(() -> ShadowDialog.getLatestDialog() != wall ? ShadowDialog.getLatestDialog() : null);
        // Closing the wall instead of logging in finishes the screen.
        again.findViewById(R.id.close_iv).performClick();
        assertTrue(closing.isFinishing());

        login();
        App.getInstance().currentCourse = new Gson().fromJson("{\"id\":\"101602\",\"title\":\"法规\"}", HomeSelectCourse.CourseListBean.class);
        PlayChaptersAndLessonsActivity unsigned = start("7101", null).get();
        // the newest dialog that asks for the agreement (a loading dialog may come first)
        Dialog agreement = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d != again && d.isShowing()
                && text(d.getWindow().getDecorView(), "您还未签署该课程的学习协议") != null).reduce((a, d) -> d).orElse(null));
        tap(agreement.getWindow().getDecorView(), "确定");
        Intent sign = shadowOf(unsigned).getNextStartedActivity();
        assertEquals(SignAnAgreementActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("101602", sign.getStringExtra("courseid"));
        // The default passed here is true, so this only holds if the screen put false into "from".
        assertFalse(sign.getBooleanExtra("from", true));
        assertTrue(unsigned.isFinishing());
    }

    @Test
    public void theControllersDownloadAsksOnMobileDataThenKeepsTheLessonInTheCache() throws Exception {
        PlayChaptersAndLessonsActivity activity = start("7001", null).get();
        await(() -> activity.videoView.getVideocode());
        tap(activity.mediaController, "继续播放");
        await(() -> activity.videoView.getTag());
        tap(activity.mediaController, "下载");
        Dialog ask = await(ShadowDialog::getLatestDialog);
        assertNotNull(text(ask.getWindow().getDecorView(), "当前为移动网络，下载将消耗流量，是否继续？"));
        tap(ask.getWindow().getDecorView(), "继续下载");
        // The toast and the record title both join the course title with the lesson title.
        assertEquals("已加入下载：建设工程经济资金时间价值的计算", latestToast());
        DownloadVideoInfo info = await(() -> last(VideoDownloadManager.getInstance()::getDownloads));
        assertEquals("建设工程经济资金时间价值的计算", info.getTitle());
        // Exactly one record has this title, so the download was not queued twice.
        assertEquals(1, VideoDownloadManager.getInstance().getDownloads().stream().filter(d -> d.getTitle().equals(info.getTitle())).count());
        // The file is named from the model and lesson id, 5_7001, and must hold the full 64 KiB.
        assertEquals(new File(app.getFilesDir(), "ytks/video/5_7001.mp4").length(), 64 * 1024);
    }

    @Test
    public void theHandoutTabOpensThePdfHandoutAndKeepsItInTheCache() {
        PlayChaptersAndLessonsActivity activity = start("7001", null).get();
        activity.findViewById(R.id.handout_rl).performClick();
        // Waits for a handout fragment whose PDF area is visible, meaning the handout has loaded.
        View handout = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HandOutFragment && f.getView() != null).map(f -> f.getView().<View>findViewById(R.id.handout_pdf_ll))
                .filter(v -> v.getVisibility() == View.VISIBLE).findFirst().orElse(null));
        handout.findViewById(R.id.handout_pdf_tv).performClick();
        Intent look = shadowOf(activity).getNextStartedActivity();
        // The viewer gets the server's PDF URL and the file name taken from its last path segment.
        assertEquals(server.url() + "/handout/jingji.pdf", look.getStringExtra("pdfUrl"));
        assertEquals("jingji.pdf", look.getStringExtra("pdfName"));
        PDFLookActivity pdf = Robolectric.buildActivity(PDFLookActivity.class, look).setup().get();
        await(() -> pdf.findViewById(R.id.id_pdfs).getVisibility() == View.VISIBLE);

        handout.findViewById(R.id.handout_cache_tv).performClick();
        DownloadPDFInfo info = await(() -> last(PdfDownloadManager.getInstance()::getDownloads));
        // Caching stores the PDF under the app files directory with the same name.
        assertEquals(new File(app.getFilesDir(), "ytks/pdf/jingji.pdf").getPath(), info.getFileSavePath());
    }

    /** The latest download record once it is complete. */
    private static <T extends DownloadInfo> T last(Callable<List<T>> downloads) {
        try {
            List<T> all = downloads.call();
            // Yields null while the list is empty or the newest record is short of progress 100,
            // so await keeps polling until it completes.
            return !all.isEmpty() && all.get(all.size() - 1).getProgress() == 100 ? all.get(all.size() - 1) : null;
        } catch (Exception e) {
            // Turns the Callable's checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportsProgressAndHeartbeatsWhilePlayingAndStopsWithTheScreen() throws Exception {
        // Both periods drop to 50 ms so several reports fit into seconds. The finally block sets
        // them back to 10000 and 30000 for later tests.
        PlayProgressReporter.period = StudyHeartbeat.period = 50;
        try {
            // On Wi-Fi there is no data warning, so the play button appears directly.
            wifi();
            ActivityController<PlayChaptersAndLessonsActivity> controller = start("7001", null);
            PlayChaptersAndLessonsActivity activity = controller.get();
            View play = activity.findViewById(R.id.video_play);
            await(() -> play.getVisibility() == View.VISIBLE);
            play.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String[] session = {"uid", account.getUid(), "sessionid", account.getSessionid()};
            // Posting progress for another lesson, 7002, returns the server's progress map. After
            // 3 s of play, lesson 7001 must stand at 3.
            await(() -> json(post("/video/addVideoProgress", with(session, "videoid", "7002", "progress", "0")))
                    .optJSONObject("progress").optLong("7001") == 3);
            await(() -> beats(session) > 2);

            // Destroying the screen must stop both reporters.
            controller.pause().stop().destroy();
            // beats sent before the end may still arrive: wait until a spell of four periods adds none but this test's own
            int[] last = {beats(session)};
            // Each poll sleeps 200 ms, four 50 ms periods. It counts as quiet only when the count
            // rose by exactly 1, the post made by beats() itself. For example, going from 7 to 8
            // is quiet, but going from 7 to 9 means a late beat arrived.
            int after = await(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                int now = beats(session);
                boolean quiet = now == last[0] + 1;
                last[0] = now;
                return quiet ? now : null;
            });
            // After a further 300 ms, only this test's own post may add to the count.
            Thread.sleep(300);
            assertEquals(after + 1, beats(session));
        } finally {
            PlayProgressReporter.period = 10000;
            StudyHeartbeat.period = 30000;
        }
    }

    /** The heartbeats that the server has of lesson 7001, counting the one this posts. */
    private static int beats(String[] session) {
        // Every call posts a heartbeat, so the count returned includes this call's own beat.
        return json(post("/study/heartbeat", with(session, "videoid", "7001", "module", "5"))).optJSONObject("beats").optInt("7001");
    }

    private static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String[] with(String[] first, String... more) {
        // copyOf pads the copy with nulls past the first array, and arraycopy fills them. For
        // example, the 4-item session plus 4 more items gives 8 key-value items.
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
