/*
 * Same category list for the second exam page; the selection is read from and stored on that
 * page's selectedExam instead.
 */
package app.course;

import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 考试列表（二）
 */
public class ExamCategoryTwoAdapter extends ExamCategoryAdapter {

    public ExamCategoryTwoAdapter(SelectExaminTwoActivity activity, List<ExamByCategory> list) {
        // The activity must implement ExamItemCallbackTwo, or this cast fails.
        super((ExamItemListenerTwo.ExamItemCallbackTwo) activity, list);
    }

    @Override
    protected ExamByCategory.ExamListBean selectedExam() {
        return ((SelectExaminTwoActivity) callback).selectedExam;
    }

    @Override
    protected void select(ExamByCategory.ExamListBean exam) {
        ((SelectExaminTwoActivity) callback).selectedExam = exam;
    }
}
