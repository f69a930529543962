/*
 * Read-only catalogue holder with a grade string and first-level groups typed as
 * LivePlayback.ListBean, exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 章节课的课时目录，随 Intent/Bundle 在播放页与目录间传递
 */
public class ChaptersAndLessons implements Serializable {
    /* 与 /video/getvideolist 的响应同形：grade 为 "3" 时三级目录 */
    private String grade;
    private List<LivePlayback.ListBean> list;

    public String getGrade() {
        return grade;
    }

    public List<LivePlayback.ListBean> getList() {
        return list;
    }
}
