/*
 * Wrapper with no fields that only scopes ListBean, a read-only open-class card with ids, title,
 * image, teacher name and start time.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 公开课（getIndexDataTwo 的 openList[]）
 */
public class PublicClassData implements Serializable {

    public static class ListBean implements Serializable {
        private String id;
        private String courseid;
        private String title;
        private String img;
        private String teacher;
        /**
         * startTime stays raw text; nothing here parses or formats it.
         */
        private String startTime;

        public String getId() {
            return id;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
