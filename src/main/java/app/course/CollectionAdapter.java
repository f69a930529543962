/*
 * Shows one row per course from a favorites summary, with the course name and a count line. The
 * items are copied into the adapter's own list when it is built, so later changes to the passed
 * bean do not show.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.Collectiontips;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表：每个科目一行，显示科目名和收藏数。from 为 "www" 时是新官网的收藏
 */
public class CollectionAdapter extends BaseAdapter {

    private final Context context;
    private final List<Collectiontips.ListBean> list = new ArrayList<>();
    private final String from;

    public CollectionAdapter(Context context, Collectiontips bean, String from) {
        this.context = context;
        this.from = from;
        // A null bean or a null list leaves the adapter empty.
        if (bean != null && bean.getList() != null) {
            list.addAll(bean.getList());
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        }
        // A row is reused when given, and both texts are set on every call so that no stale values
        // remain.
        Collectiontips.ListBean item = list.get(position);
        ((TextView) convertView.findViewById(R.id.collection_name_tv)).setText(item.getCourseName());
        ((TextView) convertView.findViewById(R.id.collection_count_tv)).setText("收藏 " + item.getCount() + " 题");
        return convertView;
    }
}
