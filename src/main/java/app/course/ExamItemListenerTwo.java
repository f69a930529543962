/*
 * Narrows the callback type to ExamItemCallbackTwo; it behaves the same as the base listener.
 */
package app.course;

/**
 * 考试列表（二）中一项的点击
 */
public class ExamItemListenerTwo extends ExamItemListener {

    public interface ExamItemCallbackTwo extends ExamItemCallback {
    }

    public ExamItemListenerTwo(ExamItemCallbackTwo callback, int position) {
        super(callback, position);
    }
}
