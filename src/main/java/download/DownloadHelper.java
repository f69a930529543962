/*
 * Starts video and handout downloads and records them in the local cache lists. handleDownload
 * runs its checks in order and then calls enqueue, which works out the file path. downloadHandout
 * goes straight to download. download saves the record with progress 0 before the transfer starts.
 * It saves the record again whenever the whole-number percentage changes, and saves it at 100 on
 * success. save sends video records and handout records to their two managers.
 */
package download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.view.CustomToast;
import com.prisavan.vitamio.NetworkReceiver;

import org.xutils.ex.DbException;

import java.io.File;

import app.common.LoginNavigator;
import app.common.NetworkChecker;
import downloader.DownloadListener2;
import downloader.FileDownloader;

/**
 * 视频与讲义下载：检查能否下载、登录与网络，移动网络下先询问，再下载到应用文件中并记入我的缓存
 */
public class DownloadHelper {

    /**
     * @param canDownload    该视频是否允许下载
     * @param url            视频地址
     * @param title          保存的标题
     * @param kpid           视频（考点）id
     * @param model          模块类型
     * @param source         来源（如"章节课"、"选课"）
     * @param confirmOnMobile 移动网络下是否先询问
     */
    public static void handleDownload(final Activity activity, boolean canDownload, final String url, final String title,
                                      final String kpid, final String model, final String source, boolean confirmOnMobile) {
        // The checks run in this order: download not allowed or no URL, then guest or trial login,
        // then no network, then the mobile-network prompt. Each check that fails stops the
        // download.
        if (!canDownload || TextUtils.isEmpty(url)) {
            toast(activity, "该视频暂不支持下载");
            return;
        }
        if (App.isTryLogin || App.guestMode) {
            LoginNavigator.toLogin(activity);
            return;
        }
        if (!NetworkChecker.isConnected(activity)) {
            toast(activity, activity.getString(R.string.network_error));
            return;
        }
        // The prompt needs BaseActivity for its dialog. Any other Activity, or a call with
        // confirmOnMobile false, downloads at once even on mobile data. Only the "继续下载" button
        // enqueues the download; cancel does nothing.
        if (confirmOnMobile && activity instanceof BaseActivity
                && NetworkReceiver.getNetworkType(activity) == NetworkReceiver.TYPE_MOBILE) {
            ((BaseActivity) activity).showConfirmDialog(null, "当前为移动网络，下载将消耗流量，是否继续？", "继续下载",
                    (which, view) -> enqueue(activity, url, title, kpid, model), "取消", null);
            return;
        }
        enqueue(activity, url, title, kpid, model);
    }

    /**
     * 下载到应用文件中的 ytks/video/模块_视频id.mp4，记入视频缓存
     */
    private static void enqueue(Context context, String url, String title, String kpid, String model) {
        // The path depends only on model and kpid, so downloading the same video again writes to
        // the same file. For example, model "1" and kpid "42" give files/ytks/video/1_42.mp4.
        File file = new File(context.getFilesDir(), "ytks/video/" + model + "_" + kpid + ".mp4");
        download(context, url, file, new DownloadVideoInfo(title, url, file.getPath(), 0));
        toast(context, "已加入下载：" + title);
    }

    /**
     * 讲义 PDF 下载到 ytks/pdf/文件名（PDFLookActivity 查找讲义的位置），记入讲义缓存
     */
    public static void downloadHandout(Context context, String url, String name) {
        File file = new File(context.getFilesDir(), "ytks/pdf/" + name);
        download(context, url, file, new DownloadPDFInfo(name, url, file.getPath(), 0));
        toast(context, "已加入缓存：" + name);
    }

    /**
     * 用 FileDownloader 下载，记录随下载的百分比更新，完成时为 100
     */
    private static void download(final Context context, String url, File file, final DownloadInfo info) {
        // Creates any missing parent folders so that FileDownloader can open its temporary file.
        file.getParentFile().mkdirs();
        // The record is saved before the transfer begins, so the entry already shows in the cache
        // list at 0%.
        save(info);
        // The listener needs the downloader's length, but the downloader is built in the same
        // expression. The one-element array lets the callback reach the downloader once it exists.
        final FileDownloader[] downloader = new FileDownloader[1];
        downloader[0] = new FileDownloader(url, file, new DownloadListener2() {
            @Override
            public void onProgress(int total) {
                int length = downloader[0].getLength();
                // length is -1 when the server sends no size, and then progress stays at 0 until
                // success. Using 100L avoids int overflow once total is above about 21 MB. For
                // example, 524288 of 1048576 bytes gives 50, and the record is saved only when
                // this number changes.
                if (length > 0 && total * 100L / length != info.getProgress()) {
                    info.setProgress((int) (total * 100L / length));
                    save(info);
                }
            }

            @Override
            public void onSuccess(File file) {
                info.setProgress(100);
                save(info);
            }

            @Override
            public void onError(String errMsg) {
                // On failure the toast shows the message, and the record keeps the last progress
                // it saved.
                toast(context, errMsg);
            }
        });
        downloader[0].start();
    }

    private static void save(DownloadInfo info) {
        // Any record that is not a DownloadVideoInfo is treated as a DownloadPDFInfo. A database
        // error is printed and does not stop the download.
        try {
            if (info instanceof DownloadVideoInfo) {
                VideoDownloadManager.getInstance().addDownload((DownloadVideoInfo) info);
            } else {
                PdfDownloadManager.getInstance().addDownload((DownloadPDFInfo) info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static void toast(Context context, String msg) {
        CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
