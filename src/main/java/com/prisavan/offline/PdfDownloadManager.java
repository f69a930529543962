package com.prisavan.offline;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 讲义 PDF 离线下载管理：下载记录存在 xUtils 数据库 download.db 中
 */
public class PdfDownloadManager {
    private static PdfDownloadManager instance;

    public static synchronized PdfDownloadManager getInstance() {
        if (instance == null) {
            instance = new PdfDownloadManager();
        }
        return instance;
    }

    /**
     * 删除下载记录（文件由调用者删除）
     */
    public void removeDownload(DownloadPDFInfo info) throws DbException {
        x.getDb(new DbManager.DaoConfig().setDbName("download.db")).delete(info);
    }
}
