/*
 * Single shared access point for video download records in the download_video table of the same
 * download.db that handout records use. Every method opens the database through db() and lets
 * DbException reach the caller.
 */
package com.prisavan.offline;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频离线下载管理：下载记录存在 xUtils 数据库 download.db 中
 */
public class VideoDownloadManager {
    private static VideoDownloadManager instance;

    public static synchronized VideoDownloadManager getInstance() {
        // Lazily created on the first call; the synchronized getter prevents a race between
        // threads.
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    /**
     * 记下一个下载，已记下的更新它的进度
     */
    public void addDownload(DownloadVideoInfo info) throws DbException {
        // Inserts a new video record, or updates the stored one with the same id, for example to
        // save new progress.
        db().saveOrUpdate(info);
    }

    /**
     * 所有下载记录，按加入的先后
     */
    public ArrayList<DownloadVideoInfo> getDownloads() throws DbException {
        List<DownloadVideoInfo> all = db().findAll(DownloadVideoInfo.class);
        // findAll may return null when nothing is stored; both cases give a mutable ArrayList that
        // can be passed in an Intent.
        return all == null ? new ArrayList<>() : new ArrayList<>(all);
    }

    private static DbManager db() throws DbException {
        return x.getDb(new DbManager.DaoConfig().setDbName("download.db"));
    }

    /**
     * 删除下载记录（文件由调用者删除）
     */
    public void removeDownload(DownloadVideoInfo info) throws DbException {
        // Only the row is deleted; the downloaded file stays on disk.
        db().delete(info);
    }
}
