/*
 * Trial-video model with an overall time limit and titled groups of videos; each video stores its
 * own limit as text and converts it when read.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 免费试听视频列表（/video/getFreeVideoList，分组格式）：试听时长与各组视频
 */
public class FreeVideo implements Serializable {
    /**
     * Primitive long, so a missing overall limit reads as 0.
     */
    private long limitedTime;
    private List<ListBean> list;

    public long getLimitedTime() {
        return limitedTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一组试听视频
     */
    public static class ListBean implements Serializable {
        private String title;
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        /**
         * Replaces the whole list reference, letting callers swap in another list.
         */
        public void setVideoList(List<Video> videoList) {
            this.videoList = videoList;
        }

        /**
         * 一个试听视频；limitedTime 为该视频的试听秒数，没有时为 null
         */
        public static class Video implements Serializable {
            private String id;
            private String title;
            private String limitedTime;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            /**
             * Trims and parses the stored text. Null text throws NullPointerException and
             * non-numeric text throws NumberFormatException; both are caught and turned into null.
             * Example: " 300 " gives 300, and "abc" gives null.
             */
            public Long getLimitedTime() {
                try {
                    return Long.valueOf(limitedTime.trim());
                } catch (Exception e) {
                    return null;
                }
            }

            public void setLimitedTime(String limitedTime) {
                this.limitedTime = limitedTime;
            }
        }
    }
}
