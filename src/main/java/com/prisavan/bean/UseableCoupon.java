/*
 * Holds coupons for checkout in two shapes: the platform's own coupons in the outer class and
 * partner-platform coupons in BkktData. Both keep every amount and date as a string and carry a
 * local select flag for a picker. Neither contains logic, so type checks, threshold comparisons
 * and discount maths all happen in callers.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 可用优惠券（/coupon/useableCoupon 的 couponList）。couponType "1" 折扣券（discountMoney 为 0~1 的折扣率），
 * "2" 代金券（discountMoney 为金额）；needMoney 为使用门槛金额；select 只在本地记录选中状态
 */
public class UseableCoupon implements Serializable {
    private String couponId;
    private String title;
    private String starttime;
    private String endtime;
    /**
     * needMoney and discountMoney are strings; callers must parse them, and how discountMoney
     * applies depends on couponType.
     */
    private String needMoney;
    private String discountMoney;
    /**
     * Also a string; "1" and "2" are the only described values.
     */
    private String couponType;
    private String commodityScope;
    /**
     * Defaults to false. Because it is an ordinary field, it is serialized together with the
     * coupon data.
     */
    private boolean select;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCommodityScope() {
        return commodityScope;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 合作平台优惠券（/coupon/getBKWCouponList 的 list）。coupontype 为 allcategorydiscount（折扣）、
     * allcategoryrebate（满减）或其它；needamount 为门槛金额，可为 ""
     */
    public static class BkktData implements Serializable {
        /**
         * Field names differ from the outer class (couponid, needamount, price, coupontype), so
         * code handling both types must map each field separately.
         */
        private String couponid;
        private String title;
        private String starttime;
        private String validtime;
        /**
         * An empty string is allowed, so parsing must treat "" specially; Double.parseDouble
         * throws NumberFormatException on it.
         */
        private String needamount;
        private String price;
        /**
         * Compared as text against the two named values; any other value falls into the "other"
         * case.
         */
        private String coupontype;
        /**
         * Independent of the outer class's select; each type tracks its own selection.
         */
        private boolean select;

        public String getCouponid() {
            return couponid;
        }

        public void setCouponid(String couponid) {
            this.couponid = couponid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getValidtime() {
            return validtime;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }

        public String getNeedamount() {
            return needamount;
        }

        public void setNeedamount(String needamount) {
            this.needamount = needamount;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCoupontype() {
            return coupontype;
        }

        public void setCoupontype(String coupontype) {
            this.coupontype = coupontype;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
