/*
 * Three-level exam-point tree read through getters only: the root holds chapters, each chapter
 * holds its sections, and each section holds its points. There are no setters, so every list and
 * string comes from deserialization and may be null when the payload omits it.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 章节课考点列表（/knowPoint/getlist）：章 fst → 节 snd → 考点 trd
 */
public class ClassListBaen implements Serializable {
    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    /** 章 */
    public static class FstBean implements Serializable {
        private String name;
        private List<SndBean> snd;

        public String getName() {
            return name;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        /** 节 */
        public static class SndBean implements Serializable {
            private String name;
            private List<TrdBean> trd;

            public String getName() {
                return name;
            }

            public List<TrdBean> getTrd() {
                return trd;
            }

            /** 考点：isbuy "1" 已购买；isfree 1 试学、0 需购买、2 锁定 */
            public static class TrdBean implements Serializable {
                private String id;
                private String name;
                private String isbuy;
                /**
                 * isfree is a primitive int, so an absent value reads as 0, the same as the
                 * needs-purchase code; isbuy is a string and stays null when absent.
                 */
                private int isfree;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public int getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
