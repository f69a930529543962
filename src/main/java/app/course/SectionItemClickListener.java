/*
 * Forwards every tap on the three-level video list, with all four arguments unchanged, to the
 * given CourseTreeAdapter's onSectionItemClick.
 */
package app.course;

import android.view.View;
import android.widget.AdapterView;

/**
 * 三级视频目录的点击，交给 CourseTreeAdapter 展开/播放
 */
public class SectionItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must be non-null; onItemClick calls it with no check.
     */
    private final CourseTreeAdapter adapter;

    public SectionItemClickListener(CourseTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onSectionItemClick(parent, view, position, id);
    }
}
