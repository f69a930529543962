/*
 * Forwards a tap on an exam to the callback with the row position fixed at construction, and a
 * long press with just the view.
 */
package app.course;

import android.view.View;

/**
 * 考试列表中一项的点击，交给页面处理
 */
public class ExamItemListener implements View.OnClickListener, View.OnLongClickListener {

    public interface ExamItemCallback {
        void onExamClick(View view, int position);

        void onItemLongClick(View view);
    }

    private final ExamItemCallback callback;
    private final int position;

    public ExamItemListener(ExamItemCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onExamClick(v, position);
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onItemLongClick(v);
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }
}
