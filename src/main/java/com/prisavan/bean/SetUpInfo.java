/*
 * Read-only holder for the account settings block; with no setters, values come only from however
 * the fields are filled.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * /setting/getSettingInfo 返回的 info：手机号、是否绑定微信、微信昵称、邮箱
 */
public class SetUpInfo implements Serializable {
    private String telNum;
    /**
     * False unless filled.
     */
    private boolean isBind;
    private String nickName;
    private String email;

    public String getTelNum() {
        return telNum;
    }

    public boolean isIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }
}
