/*
 * Record of the logged-in user. uid, sessionid, username and isNewRegister have getters only.
 * nickname, sex, level and icon also have setters, so those fields can change after parsing.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 登录用户，由 /userInfo/applogin 的响应解析
 */
public class Account implements Serializable {
    /**
     * With no setter in this class, uid and sessionid keep the values they were parsed with.
     */
    private String uid;
    private String sessionid;
    private String username;
    private String nickname;
    private String sex;
    private String level;
    private String icon;
    private String isNewRegister;
    private String validay;
    private String address;
    private String newAddress;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    /**
     * validay, address and newAddress can be set but not read through this class. Java
     * serialization still carries them along with the other private fields.
     */
    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }
}
