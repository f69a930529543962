/*
 * Lists exam categories; each row holds a title and one text view per exam in that category. The
 * page holds the selected exam, and getView highlights the exam whose id equals it. Tapping an
 * exam stores it on the page and then calls the page's onExamClick with the category position. A
 * long press goes straight to onItemLongClick. Subclasses change where the selection is read and
 * written.
 */
package app.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 按行业分组的考试列表；页面选中的考试高亮，点中一项即选中它
 */
public class ExamCategoryAdapter extends BaseAdapter {
    protected final ExamItemListener.ExamItemCallback callback;
    private final List<ExamByCategory> list;

    public ExamCategoryAdapter(SelectExaminActivity activity, List<ExamByCategory> list) {
        // The activity must implement ExamItemCallback, or this cast fails.
        this((ExamItemListener.ExamItemCallback) activity, list);
    }

    protected ExamCategoryAdapter(ExamItemListener.ExamItemCallback callback, List<ExamByCategory> list) {
        this.callback = callback;
        this.list = list;
    }

    protected ExamByCategory.ExamListBean selectedExam() {
        return ((SelectExaminActivity) callback).selectedExam;
    }

    /**
     * 点中的考试成为页面的 selectedExam，页面的 onExamClick 按它继续
     */
    protected void select(ExamByCategory.ExamListBean exam) {
        ((SelectExaminActivity) callback).selectedExam = exam;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExamByCategory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(parent.getContext(), R.layout.item_exam_category, null);
        ExamByCategory category = getItem(position);
        ((TextView) view.findViewById(R.id.category_title_tv)).setText(category.getTitle());
        LinearLayout exams = view.findViewById(R.id.exam_ll);
        // A recycled row still holds the previous category's exam views, so those are cleared
        // before the current ones are added.
        exams.removeAllViews();
        ExamByCategory.ExamListBean selected = selectedExam();
        for (ExamByCategory.ExamListBean exam : category.getExamList()) {
            TextView item = (TextView) View.inflate(parent.getContext(), R.layout.item_exam, null);
            item.setText(exam.getTitle());
            // The match uses id equality rather than object identity, so an equal exam from
            // another load is still highlighted.
            item.setSelected(selected != null && selected.getId().equals(exam.getId()));
            // The position passed on is the category row, not the exam's index inside it.
            ExamItemListener listener = new ExamItemListener(callback, position) {
                @Override
                public void onClick(View v) {
                    // Because the exam is stored first, onExamClick already sees it as selected;
                    // the highlight changes when the rows are redrawn.
                    select(exam);
                    super.onClick(v);
                }
            };
            item.setOnClickListener(listener);
            // The same listener handles long presses, which go straight to the callback without
            // changing the selection.
            item.setOnLongClickListener(listener);
            exams.addView(item);
        }
        return view;
    }
}
