package com.prisavan.offline;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 视频离线下载管理：下载记录存在 xUtils 数据库 download.db 中
 */
public class VideoDownloadManager {
    private static VideoDownloadManager instance;

    public static synchronized VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    /**
     * 删除下载记录（文件由调用者删除）
     */
    public void removeDownload(DownloadVideoInfo info) throws DbException {
        x.getDb(new DbManager.DaoConfig().setDbName("download.db")).delete(info);
    }
}
