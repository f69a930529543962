/*
 * The outer class declares no fields of its own. ListBean holds one exam's categoryId and title,
 * and in this class title can be set but not read.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 用户的考试
 */
public class BuyedCategory implements Serializable {

    public static class ListBean implements Serializable {
        private String categoryId;
        private String title;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
