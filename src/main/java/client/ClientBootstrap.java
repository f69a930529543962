package client;

import android.content.Context;
import android.content.SharedPreferences;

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
     * 移除某个点播视频的下载记录（文件由调用者删除）
     */
    public void removeDownload(String vodid) {
        if (downloads != null && vodid != null) {
            downloads.edit().remove(vodid).apply();
        }
    }
}
