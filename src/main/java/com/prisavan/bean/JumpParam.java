/*
 * Navigation target model describing which page to open: a page id and module, a link with a
 * browser flag, a mini-program path, and ids for notice, product, video, course, category,
 * channel, any page and push. It can be built empty and filled through setters, or built from a
 * banner. The banner constructor copies the link, course id and URL type and, when present, the
 * banner's page type and module.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 推送或广告要打开的页面
 */
public class JumpParam implements Serializable {
    private String pageId;
    private String moduleId;
    private String link;
    private String minProgramPath;
    private String useBrowser;
    private String noticeId;
    private String commodityId;
    private String videoId;
    private String courseId;
    private String categoryId;
    private String channelNumber;
    private String anyPage;
    private String gtPush;

    public JumpParam() {
    }

    /**
     * 广告：app 内页面取 appPage，否则打开链接
     */
    public JumpParam(ViewPagerBanner banner) {
        // The banner's URL type is stored as useBrowser, so that flag comes straight from the
        // banner.
        link = banner.getLink();
        courseId = banner.getCourseid();
        useBrowser = banner.getUrlType();
        // Guards against a banner without appPage; in that case pageId and moduleId stay null and
        // only the link, course and browser fields are set.
        if (banner.getAppPage() != null) {
            pageId = banner.getAppPage().getAdType();
            moduleId = banner.getAppPage().getModule();
        }
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMinProgramPath() {
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    public String getUseBrowser() {
        return useBrowser;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    /**
     * noticeId, videoId, categoryId, channelNumber and gtPush have setters but no getters, and of
     * these only categoryId appears in toString.
     */
    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    public void setGtPush(String gtPush) {
        this.gtPush = gtPush;
    }

    @Override
    public String toString() {
        // Lists only six fields; useBrowser, minProgramPath, anyPage and the write-only ids other
        // than categoryId are left out.
        return "JumpParam{pageId=" + pageId + ", moduleId=" + moduleId + ", link=" + link
                + ", commodityId=" + commodityId + ", courseId=" + courseId + ", categoryId=" + categoryId + "}";
    }
}
