/*
 * Exam category model holding the category id, exam title, template and unit-display flags, the
 * course list and the bottom tab list. Besides plain accessors it offers two derived reads:
 * whether the tab list is missing or empty, and the course ids joined into one comma-separated
 * string.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个考试（分类）及其下的课程，由 /exam/findCourceByExamId 的响应解析
 */
public class HomeSelectCourse implements Serializable {
    /**
     * categoryId, templateId and isShowUnit are primitive ints, so absent values read as 0.
     */
    private int categoryId;
    private String examTitle;
    private int templateId;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public int getIsShowUnit() {
        return isShowUnit;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * Treats null and an empty list alike, so callers can test this once instead of checking both.
     */
    public boolean isEmptyBarList() {
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    /**
     * 课程 id，以逗号分隔
     */
    public String getCourseIds() {
        // Builds the string in list order, adding a comma only before the second and later ids.
        // Example: ids 12, 15 and 20 give "12,15,20"; a null or empty list gives an empty string,
        // and a null id is appended as the text null.
        StringBuilder ids = new StringBuilder();
        if (courseList != null) {
            for (CourseListBean course : courseList) {
                ids.append(ids.length() > 0 ? "," : "").append(course.getId());
            }
        }
        return ids.toString();
    }

    public static class CourseListBean implements Serializable {
        private String id;
        private String title;
        private int categoryId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }
}
