/*
 * Video detail model read mostly through getters; only title and kejianurl can be replaced after
 * deserialization, so a caller can override the title or the handout address.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 视频详情：播放地址、封面、标题、是否已评价、讲义地址（/video/getvideocode、/knowPoint/getdetail、
 * /video/getFreeVideoDetail）
 */
public class MotionVideoData implements Serializable {
    private String videocode;
    private String cover;
    private String title;
    /**
     * isEvaluation is a string, so it reads as null rather than false when absent.
     */
    private String isEvaluation;
    private String kejianurl;

    public String getVideocode() {
        return videocode;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public void setKejianurl(String kejianurl) {
        this.kejianurl = kejianurl;
    }
}
