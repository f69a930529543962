/*
 * Favourites summary with an exam title, a tip string and one entry per subject. Every field has
 * both a getter and a setter, so the object can be filled from a response or built by hand. The
 * nested ListBean pairs a subject id and name with its favourite count.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏列表（/myStudyCenter/findCollectList）：考试名称、提示语和按科目统计的收藏
 */
public class Collectiontips implements Serializable {
    private String examTitle;
    private String tip;
    private List<ListBean> list;

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * 一个科目的收藏数
     */
    public static class ListBean implements Serializable {
        private String courseId;
        private String courseName;
        /**
         * Primitive int, so a subject whose count is missing from the payload or never set reads
         * as 0 rather than null.
         */
        private int count;

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
