/*
 * Course product detail model carrying the product's identity, pricing, validity, sales count,
 * category, class type, study state and favourite flag, plus nested lists of subjects, modules and
 * teachers and the most recently studied video. The outer fields and most nested ones have
 * setters, so the object can be filled from a detail response and then edited or handed on as one
 * serializable unit. teacherList and the teacher fields are the exception: they have getters only,
 * so their values come from deserialization alone.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程商品：/commodity/commoditydetail 返回的商品详情，也用于确认订单（Intent 附加项 commodityData）
 */
public class CommodityData implements Serializable {
    private String id;
    private String courseid;
    private String coursename;
    private String title;
    private String cover;
    /**
     * Price and original price are kept as strings as received; nothing here parses them, so any
     * arithmetic or comparison needs the caller to convert them and to handle null or non-numeric
     * text.
     */
    private String price;
    private String costprice;
    private String validity;
    private String buynumber;
    private String categoryname;
    private String banxing;
    private String studyState;
    /**
     * Primitive int, so an absent or unset favourite flag reads as 0, while the string fields
     * default to null.
     */
    private int isCollect;
    private String wap_coursedetail;
    /**
     * The error code and message travel on the same object as the product data, so a caller can
     * check them on the parsed object itself; both stay null when the payload omits them.
     */
    private String errcode;
    private String errmsg;
    /**
     * Null when the payload has no recent video; getRecentVodStudy returns the stored reference as
     * it is.
     */
    private RecentVodStudyBean recentVodStudy;
    /**
     * Each list is stored and returned as the same reference passed to its setter, so edits made
     * through a getter's result change this object.
     */
    private List<CourseListBean> courseList;
    private List<ModuleListBean> moduleList;
    /**
     * Unlike the other two lists, teacherList has a getter but no setter.
     */
    private List<TeacherListBean> teacherList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getBuynumber() {
        return buynumber;
    }

    public void setBuynumber(String buynumber) {
        this.buynumber = buynumber;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getBanxing() {
        return banxing;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public String getStudyState() {
        return studyState;
    }

    public void setStudyState(String studyState) {
        this.studyState = studyState;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public void setWap_coursedetail(String wap_coursedetail) {
        this.wap_coursedetail = wap_coursedetail;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public RecentVodStudyBean getRecentVodStudy() {
        return recentVodStudy;
    }

    public void setRecentVodStudy(RecentVodStudyBean recentVodStudy) {
        this.recentVodStudy = recentVodStudy;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ModuleListBean> moduleList) {
        this.moduleList = moduleList;
    }

    public List<TeacherListBean> getTeacherList() {
        return teacherList;
    }

    /**
     * 授课老师
     */
    public static class TeacherListBean implements Serializable {
        private String name;
        private String headImg;
        private String introduction;

        public String getName() {
            return name;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getIntroduction() {
            return introduction;
        }
    }

    /**
     * 最近一次学习的视频
     */
    public static class RecentVodStudyBean implements Serializable {
        private String videoid;
        private String title;
        private String module;

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

    }

    /**
     * 商品包含的科目（多于一个即选课班）
     */
    public static class CourseListBean implements Serializable {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * 商品的模块，type 为 "课程" 或 "试题"；key 为展开状态
     */
    public static class ModuleListBean implements Serializable {
        private String module;
        private String title;
        /**
         * type is compared as a plain string; nothing here restricts it to the two documented
         * values.
         */
        private String type;
        /**
         * Primitive boolean, so every module starts collapsed (false) until setKey is called, and
         * because it is a field the state travels with the item.
         */
        private boolean key;

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isKey() {
            return key;
        }

        public void setKey(boolean key) {
            this.key = key;
        }

    }
}
