/*
 * Forwards every tap on the chapter tree, with all four arguments unchanged, to the given
 * CourseTreeAdapter's onTreeItemClick.
 */
package app.course;

import android.view.View;
import android.widget.AdapterView;

/**
 * 章节课目录树的点击，交给 CourseTreeAdapter 展开/播放
 */
public class TreeItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must be non-null; onItemClick calls it with no check.
     */
    private final CourseTreeAdapter adapter;

    public TreeItemClickListener(CourseTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onTreeItemClick(parent, view, position, id);
    }
}
