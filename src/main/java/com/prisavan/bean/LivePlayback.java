/*
 * Read-only video catalogue: a grade string and first-level groups, each group holding
 * second-level entries that either are a video or hold their own lesson list. Both levels carry a
 * video id and purchase and trial flags as strings, so the same checks apply at whichever depth a
 * playable item sits. Everything is set by deserialization, and there are no setters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 模块的视频列表（/video/getvideolist）。grade 为 "3" 时是三级目录：one → two → twolist 的课时；
 * 否则是两级：one → onelist 的视频
 */
public class LivePlayback implements Serializable {
    private String grade;
    private List<ListBean> list;

    public String getGrade() {
        return grade;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** 一级分组 */
    public static class ListBean implements Serializable {
        private String one;
        private List<OnelistBean> onelist;

        public String getOne() {
            return one;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        /** 二级：视频（两级目录）或小节（三级目录）；isbuy "1" 已购买，isfree "1" 试学、"0" 需购买、"2" 锁定 */
        public static class OnelistBean implements Serializable {
            private String two;
            private String vid;
            private String isbuy;
            /**
             * isfree is a string here, unlike the int in the exam-point tree, so comparisons must
             * use string equality and an absent value is null, not 0.
             */
            private String isfree;
            private List<TwolistBean> twolist;

            public String getTwo() {
                return two;
            }

            public String getVid() {
                return vid;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public String getIsfree() {
                return isfree;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            /** 三级目录的课时 */
            public static class TwolistBean implements Serializable {
                private String title;
                private String vid;
                /**
                 * Lesson flags use the same string codes as the entry above, so one check routine
                 * can serve both levels.
                 */
                private String isbuy;
                private String isfree;

                public String getTitle() {
                    return title;
                }

                public String getVid() {
                    return vid;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public String getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
