/*
 * Read-only paper entry with a unit id and a title, both set only by deserialization.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 热门试卷（unitlist[]）
 */
public class HotPaper implements Serializable {
    private String unitid;
    private String title;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }
}
