/*
 * Read-only list of monthly papers, each with an int state, a paper id and a title.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 月度考试列表（/study/getmonthlist）
 */
public class MonthData implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** 一份月度试卷：state 1 已过期，2 可以考试，3、4 已交卷（看报告） */
    public static class ListBean implements Serializable {
        /**
         * Primitive int, so an absent state reads as 0, which matches none of the documented
         * states.
         */
        private int state;
        private String paperid;
        private String title;

        public int getState() {
            return state;
        }

        public String getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }
    }
}
