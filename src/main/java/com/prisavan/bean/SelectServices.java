/*
 * Provides only the nested ListBean type for membership products; the outer class declares no
 * fields of its own.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 按模块取得的会员制商品列表（/commodity/getMembersByModule）
 */
public class SelectServices implements Serializable {

    /**
     * 一件会员商品
     */
    public static class ListBean implements Serializable {
        private String memberSystemid;
        private String title;
        /**
         * price and costPrice are left as strings, so comparing or subtracting them needs parsing
         * first.
         */
        private String price;
        private String costPrice;
        /**
         * A raw string; no date format is enforced here.
         */
        private String endtime;
        private String coverUrl;

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        /* 确认订单页用到的推广字段："1" 表示开启 */
        private String isShowFree;
        private String isJoinExtension;
        private String uDesk;
        private String zfActivityId;
        private String commissionProportion;

        public String getIsShowFree() {
            return isShowFree;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        /**
         * The getter keeps the field's lowercase u, so it is getuDesk rather than getUDesk, and
         * JavaBeans introspection derives the property name uDesk from it.
         */
        public String getuDesk() {
            return uDesk;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }
    }
}
