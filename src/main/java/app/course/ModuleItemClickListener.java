/*
 * Forwards every list tap, with all four arguments unchanged, to the given CourseTreeAdapter's
 * onCourseItemClick.
 */
package app.course;

import android.view.View;
import android.widget.AdapterView;

/**
 * 试题列表的点击，交给 CourseTreeAdapter 打开对应的试题模块
 */
public class ModuleItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must be non-null; the tap handler calls it with no check.
     */
    private final CourseTreeAdapter adapter;

    public ModuleItemClickListener(CourseTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onCourseItemClick(parent, view, position, id);
    }
}
