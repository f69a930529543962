/*
 * Immutable bottom-tab entry built only through its constructor; the int type is stored as its
 * decimal string, so type 2 becomes "2".
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 底部导航的一项：图标、标题与页面类型
 */
public class MainBarList implements Serializable {
    private int icon;
    private String title;
    private String type;

    public MainBarList(int icon, String title, int type) {
        this.icon = icon;
        this.title = title;
        this.type = String.valueOf(type);
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
