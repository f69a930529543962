/*
 * Shows a list of courses in a RecyclerView and marks as selected each row whose course id matches
 * any entry in the selected list. Both lists are held by reference, so a caller that changes them
 * must notify the adapter itself. Taps and long presses go to one optional listener, which
 * receives only the row view.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

/**
 * 考试下的课程，已选的一项为选中状态
 */
public class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectAdapter.ViewHolder> {

    /**
     * Receives the tapped row view, not a position or a course; callers look up the position from
     * the view, for example through the RecyclerView.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    private final List<HomeSelectCourse.CourseListBean> courses;
    private final List<HomeSelectCourse.CourseListBean> selected;
    private OnItemClickListener listener;

    public SelectSubjectAdapter(List<HomeSelectCourse.CourseListBean> courses, List<HomeSelectCourse.CourseListBean> selected) {
        this.courses = courses;
        this.selected = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeSelectCourse.CourseListBean course = courses.get(position);
        holder.title.setText(course.getTitle());
        boolean isSelected = false;
        for (HomeSelectCourse.CourseListBean bean : selected) {
            // Ids are compared with equals, so getId must not return null; the loop ORs every
            // match instead of stopping at the first.
            isSelected |= course.getId().equals(bean.getId());
        }
        // Set on every bind so that a recycled row does not keep the selected state of the course
        // it showed before.
        holder.itemView.setSelected(isSelected);
        // The listener is read at click time, so one set after binding still receives the events.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subject_title_tv);
        }
    }
}
