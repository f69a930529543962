/*
 * Container with no fields of its own that groups two read-only item types, commodityList and
 * videoList, named in lower case. Each describes one card with ids, title, image and price. The
 * sale item adds an original price and an end time, and the recommended item adds a purchase
 * count.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页数据2（/index/getIndexDataTwo）：限时秒杀 commodityList[]、推荐课程 videoList[]
 */
public class IndexDataTwo implements Serializable {

    /**
     * 限时秒杀商品
     */
    public static class commodityList implements Serializable {
        private String id;
        private String courseid;
        private String title;
        private String img;
        private String price;
        private String costprice;
        /**
         * endTime is kept as the raw string; no parsing or time-zone handling happens here.
         */
        private String endTime;

        public String getId() {
            return id;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getCostprice() {
            return costprice;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    /**
     * 推荐课程
     */
    public static class videoList implements Serializable {
        private String id;
        private String courseid;
        private String title;
        private String img;
        private String price;
        /**
         * buynumber is a string, so the count is shown or compared as text unless the caller
         * parses it.
         */
        private String buynumber;

        public String getId() {
            return id;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getBuynumber() {
            return buynumber;
        }
    }
}
