/*
 * Passes a click on a module row's download button to CourseTreeAdapter.onDownloadClick, with the
 * row position fixed when the listener was made.
 */
package app.course;

import android.view.View;

/**
 * 模块行的下载按钮，交给 CourseTreeAdapter 按该行的模块处理
 */
public class ExpandClickListener implements View.OnClickListener {
    private final CourseTreeAdapter adapter;
    private final int position;

    public ExpandClickListener(CourseTreeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.onDownloadClick(position, v);
    }
}
