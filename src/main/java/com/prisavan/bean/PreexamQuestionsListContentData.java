/*
 * Paper entry in the pre-exam list with a title, a learner count kept as text, a unit id and an
 * int purchase flag.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 考前押题列表中的一份试卷
 */
public class PreexamQuestionsListContentData implements Serializable {
    private String title;
    private String studyPeople;
    private String unitid;
    /**
     * isbuy can be set but has no getter; it can be read only through toString, which prints it
     * unquoted while the three strings appear in single quotes.
     */
    private int isbuy;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStudyPeople() {
        return studyPeople;
    }

    public void setStudyPeople(String studyPeople) {
        this.studyPeople = studyPeople;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    @Override
    public String toString() {
        return "PreexamQuestionsListContentData{title='" + title + "', studyPeople='" + studyPeople
                + "', unitid='" + unitid + "', isbuy=" + isbuy + "}";
    }
}
