/*
 * Read-only pair holding the official account's name and its QR code string, exposed through
 * getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 公众号信息（/userInfo/getAppGZHInfo）：名称与二维码
 */
public class AppGZHInfo implements Serializable {
    private String gzhName;
    private String qrCode;

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }
}
