/*
 * One node of a flattened catalog tree: identity, parent link, leaf marker and display order, plus
 * the source bean the node came from. Two constructor families exist. One builds video-catalog
 * nodes carrying LivePlayback beans, the other chapter-lesson nodes carrying a TrdBean. Each sets
 * only its own beans and leaves the others null. Only expand can change after construction.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 目录树的一个节点：PARENTID 为 "0" 的是顶层节点，ISLEAF "0" 为分组、"1" 为叶子（课时/考点）。
 * 叶子带着它的数据：视频目录为 twolistBean，章节课为 trdBean
 */
public class TreePoint implements Serializable {
    private String ID;
    private String NNAME;
    private String PARENTID;
    private String ISLEAF;
    /**
     * A plain int order value; any sorting by it is left to the caller.
     */
    private int DISPLAY_ORDER;
    /**
     * Starts false, so every node is collapsed until setExpand(true) is called.
     */
    private boolean expand;
    /** 为 true 的分组按展开状态显示/隐藏连接线 */
    private boolean flag;
    private LivePlayback.ListBean listBean;
    private LivePlayback.ListBean.OnelistBean onelistBean;
    private LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean;
    private ClassListBaen.FstBean.SndBean.TrdBean trdBean;

    public TreePoint(String id, String name, String parentId, String isLeaf, int order,
                     LivePlayback.ListBean listBean, LivePlayback.ListBean.OnelistBean onelistBean,
                     LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean) {
        // Delegates with flag false, so nodes built this way never toggle connector lines.
        this(id, name, parentId, isLeaf, order, listBean, onelistBean, twolistBean, false);
    }

    public TreePoint(String id, String name, String parentId, String isLeaf, int order,
                     LivePlayback.ListBean listBean, LivePlayback.ListBean.OnelistBean onelistBean,
                     LivePlayback.ListBean.OnelistBean.TwolistBean twolistBean, boolean flag) {
        this.ID = id;
        this.NNAME = name;
        this.PARENTID = parentId;
        this.ISLEAF = isLeaf;
        this.DISPLAY_ORDER = order;
        this.listBean = listBean;
        this.onelistBean = onelistBean;
        this.twolistBean = twolistBean;
        this.flag = flag;
    }

    public TreePoint(String id, String name, String parentId, String isLeaf, int order,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean) {
        // Same defaulting as the video constructor: flag is false and all LivePlayback beans stay
        // null.
        this(id, name, parentId, isLeaf, order, trdBean, false);
    }

    public TreePoint(String id, String name, String parentId, String isLeaf, int order,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean, boolean flag) {
        this.ID = id;
        this.NNAME = name;
        this.PARENTID = parentId;
        this.ISLEAF = isLeaf;
        this.DISPLAY_ORDER = order;
        this.trdBean = trdBean;
        this.flag = flag;
    }

    public String getID() {
        return ID;
    }

    public String getNNAME() {
        return NNAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public String getISLEAF() {
        return ISLEAF;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Null for nodes built with the LivePlayback constructors.
     */
    public ClassListBaen.FstBean.SndBean.TrdBean getTrdBean() {
        return trdBean;
    }

    /**
     * Null for nodes built with the TrdBean constructors, and for any node given a null bean.
     */
    public LivePlayback.ListBean.OnelistBean.TwolistBean getTwolistBean() {
        return twolistBean;
    }
}
