/*
 * Keeps a process-wide record of downloaded videos as JSON strings in a private SharedPreferences
 * file, keyed by vod id. init must run before addDownload; until it has, getDownloads returns an
 * empty list and removeDownload does nothing.
 */
package client;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;

/**
 * 展视点播下载客户端的入口：启动时 init，按点播 id 记录已下载的视频，删除缓存时移除记录
 */
public class ClientBootstrap {
    private static ClientBootstrap instance;
    private SharedPreferences downloads;

    public static synchronized ClientBootstrap getInstance() {
        if (instance == null) {
            instance = new ClientBootstrap();
        }
        return instance;
    }

    public void init(Context context) {
        downloads = context.getApplicationContext().getSharedPreferences("zhanshi_download", Context.MODE_PRIVATE);
    }

    /**
     * 记下一个已下载的点播视频
     */
    public void addDownload(ZhanShiDownloadInfo info) {
        // Keyed by vod id, so saving a video again replaces its earlier record.
        downloads.edit().putString(info.getVodid(), new Gson().toJson(info)).apply();
    }

    /**
     * 所有已下载的点播视频
     */
    public ArrayList<ZhanShiDownloadInfo> getDownloads() {
        ArrayList<ZhanShiDownloadInfo> list = new ArrayList<>();
        if (downloads != null) {
            // List order follows the preferences map, not the order of saving.
            for (Object json : downloads.getAll().values()) {
                list.add(new Gson().fromJson(String.valueOf(json), ZhanShiDownloadInfo.class));
            }
        }
        return list;
    }

    /**
     * 移除某个点播视频的下载记录（文件由调用者删除）
     */
    public void removeDownload(String vodid) {
        if (downloads != null && vodid != null) {
            downloads.edit().remove(vodid).apply();
        }
    }
}
