/*
 * Drives the offline cache screens through Robolectric. Setup empties both download managers and
 * creates three empty files in the app's files dir. It registers two videos, one through
 * ClientBootstrap, and one PDF handout. It then opens MyCacheActivity, checks its list and entry
 * line, and follows that entry's intent into MyCacheInActivity, which it keeps in manager. Each
 * test works on the manager's visible tab page through page(), switching to handouts with
 * handout_ll. The tests cover listing, offline playback, opening a handout, edit-mode selection,
 * and deletion of records and files, after which the activity finishes once nothing is left.
 */
package com.prisavan.offline.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.question.QuestionVideoAct;
import com.prisavan.vitamio.VitamioVideoViewOffLine;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import client.ClientBootstrap;

import static com.prisavan.vitamio.Players.surfaceReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cache list of the mine tab and the cache manager it opens. */
public class MyCacheActivityTest extends AppTest {
    /**
     * Files dir of the Robolectric application, so paths built here compare equal to the paths the
     * activities pass on.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * Cache manager opened from the list's entry line during setup; every test drives it.
     */
    private MyCacheInActivity manager;

    /** Two cached videos (one of them from the ZhanShi client) and a handout, each with its file. */
    @Before
    public void cacheSomeFiles() throws Exception {
        // Clearing leftover records first keeps the counts exact: the list must hold three rows,
        // and the deletion test expects the managers to end up empty.
        for (DownloadVideoInfo info : VideoDownloadManager.getInstance().getDownloads()) {
            VideoDownloadManager.getInstance().removeDownload(info);
        }
        for (DownloadPDFInfo info : PdfDownloadManager.getInstance().getDownloads()) {
            PdfDownloadManager.getInstance().removeDownload(info);
        }
        // createNewFile returns false when the file already exists, so a file left from an earlier
        // run fails setup here.
        for (String name : new String[]{"v1.mp4", "z1.mp4", "h1.pdf"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        VideoDownloadManager.getInstance().addDownload(new DownloadVideoInfo("资金时间价值", "u1", new File(dir, "v1.mp4").getPath(), 100));
        ClientBootstrap.getInstance().init(RuntimeEnvironment.getApplication());
        ClientBootstrap.getInstance().addDownload(new ZhanShiDownloadInfo("vod7", "直播回放", new File(dir, "z1.mp4").getPath(), 60));
        PdfDownloadManager.getInstance().addDownload(new DownloadPDFInfo("工程经济讲义", "u2", new File(dir, "h1.pdf").getPath(), 100));

        MyCacheActivity list = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.my_cache_list);
        // Three rows: the two videos, then the handout at position 2 with its kind tag in front of
        // its title.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("[讲义] 工程经济讲义", rows.getAdapter().getItem(2));
        TextView entry = list.findViewById(R.id.my_cache_in_entry);
        // Both videos, including the ZhanShi one, count as videos, and the single PDF counts as
        // one handout.
        assertEquals("缓存中    视频 2 · 讲义 1", entry.getText().toString());
        entry.performClick();
        // The click only records the intent in Robolectric, so the intent is taken from the shadow
        // and fed to buildActivity to keep its extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        manager = Robolectric.buildActivity(MyCacheInActivity.class, intent).setup().get();
    }

    /**
     * Returns the cache_list of the fragment that is resumed, user-visible and has a view, or null
     * when no fragment qualifies.
     */
    private ListView page() {
        for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.cache_list);
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) manager.findViewById(id)).getText().toString();
    }

    /**
     * Each row comes from the adapter's getView with no convertView, so titles are read even for
     * rows the list has not laid out.
     */
    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cache_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theTabsListVideosAndHandoutsOverTheFreeSpaceLine() {
        // The video tab shows at start and lists both videos in the order they were registered.
        assertEquals(List.of("资金时间价值", "直播回放"), titles(page()));
        // The free-space line sits two levels above the list, outside it, so it is looked up from
        // the grandparent.
        View free = ((View) page().getParent().getParent()).findViewById(R.id.cache_free_space);
        assertTrue(((TextView) free).getText().toString().startsWith("手机存储：剩余 "));
        manager.findViewById(R.id.handout_ll).performClick();
        // Idling the main looper lets the tab switch finish, so page() then finds the handout
        // list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("工程经济讲义"), titles(page()));
    }

    @Test
    public void aCachedVideoPlaysOfflineAndACachedHandoutOpens() {
        // A plain item click on position 0 plays the first video.
        page().performItemClick(null, 0, 0);
        Intent play = shadowOf(manager).getNextStartedActivity();
        // The intent carries isLocal true, and the player built from it ends up playing the cached
        // file path.
        assertTrue(play.getBooleanExtra("isLocal", false));
        QuestionVideoAct player = Robolectric.buildActivity(QuestionVideoAct.class, play).setup().get();
        VitamioVideoViewOffLine video = player.findViewById(R.id.act_video_alivc_video_view);
        // Playing is awaited only after surfaceReady has been called on the view.
        surfaceReady(video);
        await(video::isPlaying);
        assertEquals(new File(dir, "v1.mp4").getPath(), video.getUrl());

        manager.findViewById(R.id.handout_ll).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page().performItemClick(null, 0, 0);
        Intent look = shadowOf(manager).getNextStartedActivity();
        // The handout opens in PDFLookActivity with its cached path under pdfPath; that activity
        // shows an existing path without downloading it.
        assertEquals(PDFLookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(new File(dir, "h1.pdf").getPath(), look.getStringExtra("pdfPath"));
    }

    @Test
    public void editingSelectsOneOrAllAndCancelClearsTheSelection() {
        // Clicking edit turns its label into the cancel label and shows the edit bar.
        manager.findViewById(R.id.edit_tv).performClick();
        assertEquals("取消", text(R.id.edit_tv));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.edit_ll).getVisibility());
        ListView list = page();
        // In edit mode an item click selects the row instead of playing it, and the counter shows
        // one.
        list.performItemClick(null, 1, 1);
        assertEquals("（1）", text(R.id.selected_num));
        assertTrue(manager.isSelected(1));
        // Select-all toggles: the first click selects both videos and relabels the button, and the
        // second click clears the selection, empties the counter and restores the label.
        manager.findViewById(R.id.all_selecte_tv).performClick();
        assertEquals("（2）", text(R.id.selected_num));
        assertEquals("取消全选", text(R.id.all_selecte_tv));
        manager.findViewById(R.id.all_selecte_tv).performClick();
        assertEquals("", text(R.id.selected_num));
        assertEquals("全选", text(R.id.all_selecte_tv));
        list.performItemClick(null, 0, 0);
        // With a selection present, the edit button only clears the selection and stays in edit
        // mode; a second click leaves edit mode and hides the bar.
        manager.findViewById(R.id.edit_tv).performClick();
        assertTrue(manager.selectedPositions.isEmpty());
        assertEquals("取消", text(R.id.edit_tv));
        manager.findViewById(R.id.edit_tv).performClick();
        assertEquals("编辑", text(R.id.edit_tv));
        assertEquals(View.GONE, manager.findViewById(R.id.edit_ll).getVisibility());
    }

    @Test
    public void deletingRemovesRecordsAndFilesAndTheLastDeletionCloses() throws Exception {
        manager.findViewById(R.id.edit_tv).performClick();
        manager.findViewById(R.id.all_selecte_tv).performClick();
        // Delete first asks for confirmation; nothing is removed until dialog_ok is clicked.
        manager.findViewById(R.id.delete_ll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除所选内容么？", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();
        // Confirming removes both video records, including the one ClientBootstrap holds, and both
        // files.
        assertTrue(VideoDownloadManager.getInstance().getDownloads().isEmpty());
        assertTrue(ClientBootstrap.getInstance().getDownloads().isEmpty());
        assertFalse(new File(dir, "v1.mp4").exists() || new File(dir, "z1.mp4").exists());
        // The activity stays open while the handout tab still holds an entry.
        assertFalse(manager.isFinishing());

        manager.findViewById(R.id.handout_ll).performClick();
        manager.findViewById(R.id.edit_tv).performClick();
        manager.findViewById(R.id.all_selecte_tv).performClick();
        manager.findViewById(R.id.delete_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(PdfDownloadManager.getInstance().getDownloads().isEmpty());
        assertFalse(new File(dir, "h1.pdf").exists());
        // Once the handout is deleted too, nothing is cached and the activity is finishing.
        assertTrue(manager.isFinishing());
    }
}
