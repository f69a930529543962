/*
 * Adds the download_pdf table to the shared row type and the CREATOR that Android needs to rebuild
 * handout records from a Parcel, as when the cache screen passes lists in an Intent.
 */
package com.prisavan.offline;

import android.os.Parcel;

import org.xutils.db.annotation.Table;

/**
 * 一个离线缓存的讲义 PDF（离线下载表 download_pdf 中的一行）
 */
@Table(name = "download_pdf")
public class DownloadPDFInfo extends DownloadInfo {

    /**
     * Needed so the database layer can create an empty instance when reading a row.
     */
    public DownloadPDFInfo() {
    }

    public DownloadPDFInfo(String title, String url, String fileSavePath, int progress) {
        super(title, url, fileSavePath, progress);
    }

    protected DownloadPDFInfo(Parcel in) {
        super(in);
    }

    /**
     * Used by getParcelableArrayListExtra on the receiving side to turn parcels back into handout
     * records.
     */
    public static final Creator<DownloadPDFInfo> CREATOR = new Creator<DownloadPDFInfo>() {
        @Override
        public DownloadPDFInfo createFromParcel(Parcel in) {
            return new DownloadPDFInfo(in);
        }

        @Override
        public DownloadPDFInfo[] newArray(int size) {
            return new DownloadPDFInfo[size];
        }
    };
}
