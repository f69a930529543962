/*
 * Read-only industry entry: a title plus a list of exams, each exam reduced to an id and a title,
 * with getters only and no setters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个行业及其下的考试，/exam/findExamByCategory 的 industryList 一项
 */
public class ExamByCategory implements Serializable {
    private String title;
    private List<ExamListBean> examList;

    public String getTitle() {
        return title;
    }

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public static class ExamListBean implements Serializable {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
