/*
 * Adds the download_video table to the shared row type and the Parcelable CREATOR. Video records
 * can then be stored in their own table and sent between activities.
 */
package com.prisavan.offline;

import android.os.Parcel;

import org.xutils.db.annotation.Table;

/**
 * 一个离线缓存的视频（离线下载表 download_video 中的一行）
 */
@Table(name = "download_video")
public class DownloadVideoInfo extends DownloadInfo {

    /**
     * Public no-argument form for the database layer to create instances when it loads rows.
     */
    public DownloadVideoInfo() {
    }

    public DownloadVideoInfo(String title, String url, String fileSavePath, int progress) {
        super(title, url, fileSavePath, progress);
    }

    protected DownloadVideoInfo(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds video records from parcels, for example the video list that the cache screen puts
     * into its Intent.
     */
    public static final Creator<DownloadVideoInfo> CREATOR = new Creator<DownloadVideoInfo>() {
        @Override
        public DownloadVideoInfo createFromParcel(Parcel in) {
            return new DownloadVideoInfo(in);
        }

        @Override
        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };
}
