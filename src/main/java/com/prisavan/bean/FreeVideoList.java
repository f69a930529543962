/*
 * Read-only trial listing: each entry holds a term id, a grad value, a title and an image, all
 * filled by deserialization because there are no setters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 免费试听列表
 */
public class FreeVideoList implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String termid;
        private String grad;
        private String title;
        private String img;

        public String getTermid() {
            return termid;
        }

        public String getGrad() {
            return grad;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }
}
