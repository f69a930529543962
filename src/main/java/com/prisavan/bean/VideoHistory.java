/*
 * Records playback state for a video and offers static helpers that read or strip the definition
 * token in a stream URL. findFlag and deleteFlag act only on the last token match, so a URL with
 * several tokens keeps all but the final one. On-demand and live URLs use different token sets, so
 * the same token maps to different labels. Instances are written out as JSON by toJson.
 */
package com.prisavan.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频播放记录：播放位置、各清晰度地址、标题、来源与观看时间。按去掉清晰度标识的地址存入
 * SharedPreferences，同一视频的各清晰度共用一条记录
 */
public class VideoHistory implements Serializable {
    // 点播清晰度标识 ld 流畅、sd 标清、hd 高清、od 原画；直播为 ld 流畅、bd 标清、sd 高清、hd 超清
    private static final Pattern DEFINITION = Pattern.compile("(?<![A-Za-z])(ld|sd|hd|od)(?![A-Za-z])");
    /**
     * As with DEFINITION, the lookarounds require the token not to touch another letter. In
     * "video_hd.mp4", hd matches; in "hdfs" it does not. Digits and punctuation around the token
     * are allowed.
     */
    private static final Pattern LIVE_DEFINITION = Pattern.compile("(?<![A-Za-z])(ld|bd|sd|hd)(?![A-Za-z])");

    private long progress;
    private String url;
    private String ldUrl;
    private String sdUrl;
    private String hdUrl;
    private String title;
    private String typeName;
    private Date watchTime;

    /**
     * 地址中最后一个清晰度标识，没有时为 null
     */
    private static String findFlag(Pattern pattern, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Matcher matcher = pattern.matcher(url);
        String flag = null;
        // Keeps overwriting, so the last match wins: for "a/sd/b_hd.mp4" the result is "hd".
        while (matcher.find()) {
            flag = matcher.group(1);
        }
        return flag;
    }

    private static String deleteFlag(Pattern pattern, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Matcher matcher = pattern.matcher(url);
        int start = -1, end = -1;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        // Cuts out only the last match's span, so "course_sd_1.m3u8" becomes "course__1.m3u8".
        // With no match the URL is returned as is. A null or empty URL gives "" here, unlike
        // findFlag's null.
        return start < 0 ? url : url.substring(0, start) + url.substring(end);
    }

    public static String deleteDefitionFlag(String url) {
        return deleteFlag(DEFINITION, url);
    }

    /**
     * Uses the live token set, so an on-demand "od" token is not stripped while "bd" is.
     */
    public static String deleteDefitionLiveFlag(String url) {
        return deleteFlag(LIVE_DEFINITION, url);
    }

    /**
     * @return 0 流畅，1 标清，2 高清，3 原画，-1 无标识
     */
    public static int getDefinitionFlag(String url) {
        // A null from findFlag, including for a null or empty URL, falls through to -1.
        String flag = findFlag(DEFINITION, url);
        if ("ld".equals(flag)) return 0;
        if ("sd".equals(flag)) return 1;
        if ("hd".equals(flag)) return 2;
        if ("od".equals(flag)) return 3;
        return -1;
    }

    public static String getDefinitionString(String url) {
        switch (getDefinitionFlag(url)) {
            case 0:
                return "流畅";
            case 1:
                return "标清";
            case 2:
                return "高清";
            case 3:
                return "原画";
            default:
                return "默认清晰度";
        }
    }

    public static String getDefinitionLiveString(String url) {
        String flag = findFlag(LIVE_DEFINITION, url);
        if ("ld".equals(flag)) return "流畅";
        if ("bd".equals(flag)) return "标清";
        // sd and hd mean different levels here than in getDefinitionString: a URL with "_sd" reads
        // 标清 there and 高清 here.
        if ("sd".equals(flag)) return "高清";
        if ("hd".equals(flag)) return "超清";
        return "默认清晰度";
    }

    /**
     * 本地（已缓存）视频与在线视频的播放记录分开存放
     */
    public static SharedPreferences getSharedPreferences(Context context, boolean isLocal) {
        // Two separate private preference files, so a local record never overwrites an online one
        // under the same key.
        return context.getSharedPreferences(isLocal ? "video_history_local" : "video_history", Context.MODE_PRIVATE);
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLdUrl(String ldUrl) {
        this.ldUrl = ldUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    /**
     * 下载用的地址：当前播放的地址
     */
    public String getDownloadUrl() {
        // Returns url, not ldUrl, sdUrl or hdUrl, so it follows whatever was last passed to
        // setUrl.
        return url;
    }

    public String toJson() {
        // Creates a new Gson per call. It writes each non-null field (Gson's default skips nulls),
        // with watchTime in Gson's default date format.
        return new Gson().toJson(this);
    }
}
