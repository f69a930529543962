/*
 * Serializable holder for the ad list. It holds a list of ListBean items, each with text fields
 * from the response plus an optional appPage.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * /userInfo/getAdList 的广告列表
 */
public class ADMData implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Serializable so ad items can travel in Intents or Bundles. Serializing an item also
     * serializes appPage, so that type must be Serializable as well.
     */
    public static class ListBean implements Serializable {
        private String id;
        private String title;
        private String img;
        private String link;
        private String urlType;
        private String position;
        private String courseid;
        private ViewPagerBanner.AppPageBean appPage;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getPosition() {
            return position;
        }

        public String getCourseid() {
            return courseid;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so an absent courseid and an empty one
         * are treated alike.
         */
        public boolean isEmptyCourseid() {
            return TextUtils.isEmpty(courseid);
        }

        public ViewPagerBanner.AppPageBean getAppPage() {
            return appPage;
        }
    }
}
