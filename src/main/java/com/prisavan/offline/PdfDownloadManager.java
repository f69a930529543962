/*
 * Process-wide access point for handout download records in the download_pdf table of download.db.
 * Each method gets a DbManager for that database and performs one operation, and DbException is
 * passed to the caller.
 */
package com.prisavan.offline;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲义 PDF 离线下载管理：下载记录存在 xUtils 数据库 download.db 中
 */
public class PdfDownloadManager {
    private static PdfDownloadManager instance;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized PdfDownloadManager getInstance() {
        if (instance == null) {
            instance = new PdfDownloadManager();
        }
        return instance;
    }

    /**
     * 记下一个下载，已记下的更新它的进度
     */
    public void addDownload(DownloadPDFInfo info) throws DbException {
        // A record whose id is already stored is updated, and any other record is inserted.
        db().saveOrUpdate(info);
    }

    /**
     * 所有下载记录，按加入的先后
     */
    public ArrayList<DownloadPDFInfo> getDownloads() throws DbException {
        List<DownloadPDFInfo> all = db().findAll(DownloadPDFInfo.class);
        // A null result becomes an empty list, and the copy is an ArrayList so callers can put it
        // straight into an Intent.
        return all == null ? new ArrayList<>() : new ArrayList<>(all);
    }

    private static DbManager db() throws DbException {
        return x.getDb(new DbManager.DaoConfig().setDbName("download.db"));
    }

    /**
     * 删除下载记录（文件由调用者删除）
     */
    public void removeDownload(DownloadPDFInfo info) throws DbException {
        // Matches the row through the record's id.
        db().delete(info);
    }
}
