/*
 * Mutable holder for one user's permission check on one course, filled entirely through setters
 * rather than by a constructor. Each field stays null until its setter is called, so readers must
 * handle a missing state or class type.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 用户对某课程的权限，由 /myStudyCenter/checkUserPower 的响应逐项填入；
 * selectBanXing 为所选商品的班型，categoryName 为商品的分类名
 */
public class CheckUserData implements Serializable {
    /** 权限状态："4" 需要重学，"5" 需要解冻 */
    private String state;
    /**
     * id and CXMark have setters but no getters, so within this class they are only stored and
     * never read back.
     */
    private String id;
    private String CXMark;
    /** 用户已有权限的班型 */
    private String powerBanXing;
    /** 当前商品的班型 */
    private String selectBanXing;
    private String categoryName;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCXMark(String CXMark) {
        this.CXMark = CXMark;
    }

    public String getPowerBanXing() {
        return powerBanXing;
    }

    public void setPowerBanXing(String powerBanXing) {
        this.powerBanXing = powerBanXing;
    }

    public String getSelectBanXing() {
        return selectBanXing;
    }

    public void setSelectBanXing(String selectBanXing) {
        this.selectBanXing = selectBanXing;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
