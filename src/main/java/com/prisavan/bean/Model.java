/*
 * Read-only module tile holding its module type, title and icon as strings, filled by
 * deserialization with no setters.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页模块图标（getIndexData 的 moduleList[]）：模块类型、名称、图标
 */
public class Model implements Serializable {
    private String module;
    private String title;
    private String icon;

    public String getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
