/*
 * Read-only pair of unit id and title for one practice unit, with no logic.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 模拟试题/考前押题的一个单元（/study/getUnitlist 的 unitlist[]）
 */
public class SimulationPastExam implements Serializable {
    private String unitid;
    private String title;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }
}
