/*
 * One banner: its image, title, link data and an optional in-app target in AppPageBean. Plain
 * fields with accessors; the only code beyond them is the two-argument setAppPage, which builds a
 * fresh AppPageBean.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 一张广告图与它要打开的页面
 */
public class ViewPagerBanner implements Serializable {
    /**
     * id and img have setters but no getters in this class.
     */
    private String id;
    private String title;
    private String img;
    private String imgLink;
    private String link;
    /**
     * urlType and position are strings; no value set is defined in this class.
     */
    private String urlType;
    private String position;
    private String courseid;
    private AppPageBean appPage;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    /**
     * Null until one of the setAppPage overloads runs or the field is otherwise filled.
     */
    public AppPageBean getAppPage() {
        return appPage;
    }

    public void setAppPage(AppPageBean appPage) {
        this.appPage = appPage;
    }

    /**
     * Replaces any existing appPage with a new object rather than editing it, so an AppPageBean
     * obtained earlier through getAppPage keeps its old values.
     */
    public void setAppPage(String adType, String module) {
        appPage = new AppPageBean();
        appPage.setAdType(adType);
        appPage.setModule(module);
    }

    /**
     * 广告打开的 app 内页面：adType 为页面，module 为模块
     */
    public static class AppPageBean implements Serializable {
        private String adType;
        private String module;

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }
    }
}
