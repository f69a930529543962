package download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;
import com.prisavan.vitamio.NetworkReceiver;

import app.common.LoginNavigator;
import app.common.NetworkChecker;

/**
 * 视频下载：检查能否下载、登录与网络，移动网络下先询问，再把视频交给系统下载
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
        if (confirmOnMobile && activity instanceof BaseActivity
                && NetworkReceiver.getNetworkType(activity) == NetworkReceiver.TYPE_MOBILE) {
            ((BaseActivity) activity).showConfirmDialog(null, "当前为移动网络，下载将消耗流量，是否继续？", "继续下载",
                    (which, view) -> enqueue(activity, url, title, kpid, model, source), "取消", null);
            return;
        }
        enqueue(activity, url, title, kpid, model, source);
    }

    /**
     * 交给系统下载到应用的 Movies 目录，文件名为 模块_视频id
     */
    private static void enqueue(Context context, String url, String title, String kpid, String model, String source) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            toast(context, "下载失败，请稍后重试");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(source);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MOVIES, model + "_" + kpid);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
        toast(context, "已加入下载：" + title);
    }

    private static void toast(Context context, String msg) {
        CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
