/*
 * Read-only report model: a paper title, with score and accuracy kept as strings, and groups of
 * unmastered knowledge points, each group holding its own point list. With getters only, all
 * values come from deserialization and any of them may be null when absent.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷的学情报告：得分、正确率与未掌握的知识点（按章节分组）
 */
public class DetailsReport implements Serializable {
    private String title;
    private String score;
    private String accuracy;
    private List<UnMasterListBean> unMasterList;

    public String getTitle() {
        return title;
    }

    public String getScore() {
        return score;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    /**
     * 一组未掌握的知识点，可整组做智能刷题
     */
    public static class UnMasterListBean implements Serializable {
        private String id;
        private String name;
        private List<KnowPointListBean> knowPointList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<KnowPointListBean> getKnowPointList() {
            return knowPointList;
        }

        /**
         * 一个未掌握的知识点，可单独做考点练习
         */
        public static class KnowPointListBean implements Serializable {
            private String id;
            /**
             * Each point carries both its own id and a unitId, so it can be identified without
             * consulting its parent group.
             */
            private String unitId;
            private String name;

            public String getId() {
                return id;
            }

            public String getUnitId() {
                return unitId;
            }

            public String getName() {
                return name;
            }
        }
    }
}
