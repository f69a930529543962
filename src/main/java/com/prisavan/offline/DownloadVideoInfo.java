package com.prisavan.offline;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个离线缓存的视频（离线下载表 download_video 中的一行）
 */
@Table(name = "download_video")
public class DownloadVideoInfo implements Parcelable {
    @Column(name = "id", isId = true)
    private long id;
    @Column(name = "title")
    private String title;
    @Column(name = "url")
    private String url;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    /* 已下载的百分比 */
    @Column(name = "progress")
    private int progress;

    public DownloadVideoInfo() {
    }

    public DownloadVideoInfo(String title, String url, String fileSavePath, int progress) {
        this.title = title;
        this.url = url;
        this.fileSavePath = fileSavePath;
        this.progress = progress;
    }

    protected DownloadVideoInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        fileSavePath = in.readString();
        progress = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(fileSavePath);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
