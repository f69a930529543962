/*
 * Base row type for offline downloads, mapped to database columns through xUtils annotations and
 * passable between activities as a Parcelable. The subclasses only add the table name and the
 * CREATOR.
 */
package com.prisavan.offline;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;

/**
 * 离线下载表中的一行：标题、下载地址、保存路径与进度；视频与讲义各有一张表
 */
public abstract class DownloadInfo implements Parcelable {
    /**
     * Primary key of the row, used when a record is updated or deleted.
     */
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

    protected DownloadInfo() {
    }

    protected DownloadInfo(String title, String url, String fileSavePath, int progress) {
        this.title = title;
        this.url = url;
        this.fileSavePath = fileSavePath;
        this.progress = progress;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id, title, url, save path,
     * progress. Changing one side without the other mixes up the fields.
     */
    protected DownloadInfo(Parcel in) {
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

    /**
     * Not clamped; the caller keeps the value within 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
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
        // No file descriptors are written, so no content flags apply.
        return 0;
    }
}
