/*
 * Adapter over a fixed array of titles. The row at selectedPosition is drawn selected, and
 * setSelectedPosition moves the highlight and redraws.
 */
package app.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 固定考试标题列表，选中的一项高亮
 */
public class ExamTitleClickListenerTwo extends BaseAdapter {
    private final Context context;
    private final String[] titles;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public ExamTitleClickListenerTwo(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : View.inflate(context, R.layout.item_exam, null));
        view.setText(titles[position]);
        // This is set on every call, so a reused view loses an earlier highlight.
        view.setSelected(position == selectedPosition);
        return view;
    }
}
