/*
 * Holds the course-product list, one ListBean per product; every field is read-only from this
 * class.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选课的课程商品列表（/commodity/commoditylist）
 */
public class SelectCourseData implements Serializable {
    /**
     * Stays null until filled, so check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** 一件课程商品 */
    public static class ListBean implements Serializable {
        private String id;
        private String title;
        private String cover;
        /**
         * Price and purchase count stay strings and must be parsed before any arithmetic.
         */
        private String price;
        private String buynumber;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getPrice() {
            return price;
        }

        public String getBuynumber() {
            return buynumber;
        }
    }
}
