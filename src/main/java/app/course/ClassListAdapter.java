/*
 * Lists the course titles of one commodity, one text row each, reusing recycled rows.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.CommodityData;

import java.util.List;

/**
 * 选课班包含的科目列表，每行一个科目标题
 */
public class ClassListAdapter extends BaseAdapter {
    private Context context;
    private List<CommodityData.CourseListBean> courses;

    public ClassListAdapter(Context context, CommodityData commodity) {
        this.context = context;
        // The list is read from the commodity once, at construction; a null list shows as zero
        // rows.
        this.courses = commodity.getCourseList();
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is given; the title is set on every call
            // so that a reused row shows the right course.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_catalogue_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.catalogue_text_tv)).setText(courses.get(position).getTitle());
        return convertView;
    }
}
