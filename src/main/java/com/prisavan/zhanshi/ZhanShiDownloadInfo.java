/*
 * Holds one downloaded video as a vod id, title, file path and downloaded percentage. It carries
 * them between components as a Parcelable. The fields are written and read in one fixed order so
 * the parcel constructor rebuilds what writeToParcel stored. There are no setters, so the values
 * are fixed once built, apart from the empty constructor, which leaves the strings null and the
 * progress at 0.
 */
package com.prisavan.zhanshi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 展视点播客户端下载的一个视频（以点播 id vodid 标识）
 */
public class ZhanShiDownloadInfo implements Parcelable {
    private String vodid;
    private String title;
    private String fileSavePath;
    /* 已下载的百分比 */
    private int progress;

    public ZhanShiDownloadInfo() {
    }

    public ZhanShiDownloadInfo(String vodid, String title, String fileSavePath, int progress) {
        this.vodid = vodid;
        this.title = title;
        this.fileSavePath = fileSavePath;
        this.progress = progress;
    }

    /**
     * The read order must match writeToParcel exactly: three strings, then the int. Reordering
     * either side would put each value into the wrong field.
     */
    protected ZhanShiDownloadInfo(Parcel in) {
        vodid = in.readString();
        title = in.readString();
        fileSavePath = in.readString();
        progress = in.readInt();
    }

    public String getVodid() {
        return vodid;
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
        dest.writeString(vodid);
        dest.writeString(title);
        dest.writeString(fileSavePath);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name when it recreates the object from a Parcel.
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<ZhanShiDownloadInfo> CREATOR = new Creator<ZhanShiDownloadInfo>() {
        @Override
        public ZhanShiDownloadInfo createFromParcel(Parcel in) {
            return new ZhanShiDownloadInfo(in);
        }

        @Override
        public ZhanShiDownloadInfo[] newArray(int size) {
            return new ZhanShiDownloadInfo[size];
        }
    };
}
