/*
 * Shows hot paper titles, one per row; setData replaces the list, turns null into an empty list
 * and refreshes.
 */
package app.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HotPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门试卷：每行一个试卷标题（条目根布局为 LinearLayout）
 */
public class HotPaperAdapter extends BaseAdapter {
    private List<HotPaper> list = new ArrayList<>();

    public void setData(List<HotPaper> list) {
        // The given list is held as passed, not copied.
        this.list = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HotPaper getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, and the title is set on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_paper, parent, false);
        ((TextView) view.findViewById(R.id.hot_paper_title_tv)).setText(list.get(position).getTitle());
        return view;
    }
}
