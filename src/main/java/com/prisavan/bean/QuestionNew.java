/*
 * Plain mutable holder for one question: structure fields, detail fields set one by one, and two
 * transient fields that only track view state. It has accessors only and no logic.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷中的一道题：试卷接口给出题号、题型与结构（综合题带小题列表），
 * 题目详情（题干、选项、答案、解析、知识点）由 /question/loadQuestion 填入
 */
public class QuestionNew implements Serializable {
    /**
     * qid has a getter but no setter, and nothing in this class assigns it, so only reflective
     * field access can fill it.
     */
    private String qid;
    private String quetypename;
    /* 1 普通题，2 综合题 */
    private int struct;
    /* 1 单选，2 多选，3 判断，4 问答 */
    private int enginemode;
    /**
     * Meaningful only when struct is 2. Like qid it has no setter here. Each entry is itself a
     * QuestionNew, so a sub-question can carry its own list.
     */
    private List<QuestionNew> subquestionList;
    private String statistics;
    private String collectstate;
    /**
     * The score is kept as a double, and this class offers only a setter for it.
     */
    private double fenzhi;
    private String notecontent;
    private String lastposition;
    private String vid;
    private String videocode;
    private String zhishidian;
    private String knowcontent;
    private String title;
    private String unitId;
    private String qGuid;
    private String stem;
    private String extent;
    private String thisType;
    private String pageCode;
    private String explanation;
    /* 正确答案的选项号，多选题如 "A,C" */
    private String option;
    /* 选项号的 JSON 数组，如 ["A","B","C","D"] */
    private String optionIDs;
    /* 选项内容的 JSON 数组，与 optionIDs 一一对应 */
    private String optionList;
    /**
     * Transient, so Java serialization skips it, as does Gson under its default rules. A copy
     * restored through a Bundle or re-parsed from JSON reads false again.
     */
    private transient boolean hasLoadDetail;
    /**
     * Also transient, so it resets to 0 after serialization. Any position kept here is lost when
     * the object passes through an Intent or saved state.
     */
    private transient int curSubQuestionIndex;

    public String getQid() {
        return qid;
    }

    public String getQuetypename() {
        return quetypename;
    }

    public void setQuetypename(String quetypename) {
        this.quetypename = quetypename;
    }

    /**
     * Only 1 and 2 are described. Anything else, including 0 when the field was never set, matches
     * neither case.
     */
    public int getStruct() {
        return struct;
    }

    public void setStruct(int struct) {
        this.struct = struct;
    }

    /**
     * Defaults to 0 when never set, which matches none of the four described modes.
     */
    public int getEnginemode() {
        return enginemode;
    }

    public void setEnginemode(int enginemode) {
        this.enginemode = enginemode;
    }

    public List<QuestionNew> getSubquestionList() {
        return subquestionList;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public void setCollectstate(String collectstate) {
        this.collectstate = collectstate;
    }

    public void setFenzhi(double fenzhi) {
        this.fenzhi = fenzhi;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public String getZhishidian() {
        return zhishidian;
    }

    public void setZhishidian(String zhishidian) {
        this.zhishidian = zhishidian;
    }

    public void setKnowcontent(String knowcontent) {
        this.knowcontent = knowcontent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setqGuid(String qGuid) {
        this.qGuid = qGuid;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public void setThisType(String thisType) {
        this.thisType = thisType;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Returns the raw JSON array text. Callers must parse it and pair each index with the same
     * index in optionList.
     */
    public String getOptionIDs() {
        return optionIDs;
    }

    public void setOptionIDs(String optionIDs) {
        this.optionIDs = optionIDs;
    }

    public String getOptionList() {
        return optionList;
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    public boolean isHasLoadDetail() {
        return hasLoadDetail;
    }

    public void setHasLoadDetail(boolean hasLoadDetail) {
        this.hasLoadDetail = hasLoadDetail;
    }

    public int getCurSubQuestionIndex() {
        return curSubQuestionIndex;
    }

    public void setCurSubQuestionIndex(int curSubQuestionIndex) {
        this.curSubQuestionIndex = curSubQuestionIndex;
    }
}
