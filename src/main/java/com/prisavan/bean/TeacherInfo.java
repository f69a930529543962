/*
 * Three read-only strings for the home page; no setters or logic, so values come only from however
 * the fields are filled.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页老师 / 备考群信息（getIndexData 的 teacherInfo、freeSourceInfo）
 */
public class TeacherInfo implements Serializable {
    private String headImg;
    private String qrcode;
    private String weixinhao;

    public String getHeadImg() {
        return headImg;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getWeixinhao() {
        return weixinhao;
    }
}
