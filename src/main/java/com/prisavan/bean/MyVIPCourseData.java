/*
 * Course list model: the outer object holds the user's courses, each with id, name, title, cover,
 * end time, agreement id and model. Every course field except model has a setter, so an entry can
 * be adjusted in place; model is read-only after deserialization.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的课程列表（/myStudyCenter/findMyCourseLists）
 */
public class MyVIPCourseData implements Serializable {
    private List<MyCourseListBean> myCourseList;

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    /**
     * Stores the given list reference, so later changes to that list show here.
     */
    public void setMyCourseList(List<MyCourseListBean> myCourseList) {
        this.myCourseList = myCourseList;
    }

    /**
     * 一门课程；agreementid 为空表示还没签协议，model 为课程章节课时所在的模块
     */
    public static class MyCourseListBean implements Serializable {
        private String courseid;
        private String coursename;
        private String title;
        private String cover;
        /**
         * endtime is kept as raw text; no date parsing happens here.
         */
        private String endtime;
        /**
         * Being a string, an absent agreement id reads as null, so an emptiness check should
         * handle null as well as "".
         */
        private String agreementid;
        private String model;

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getAgreementid() {
            return agreementid;
        }

        public void setAgreementid(String agreementid) {
            this.agreementid = agreementid;
        }

        public String getModel() {
            return model;
        }
    }
}
