/*
 * Shows course product rows with cover image, title, price and enrolment count. setData copies the
 * given list and refreshes the view, so the caller may change its own list afterwards without
 * affecting the rows.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SelectCourseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课页的课程商品列表：封面、标题、价格与购买人数
 */
public class CourseListAdapter2 extends BaseAdapter {
    private Context context;
    private List<SelectCourseData.ListBean> courses = new ArrayList<>();

    public CourseListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<SelectCourseData.ListBean> courses) {
        // Because the list is copied, later edits to the argument do not show until setData is
        // called again.
        this.courses = new ArrayList<>(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_list2, parent, false);
        }
        // Every field is set on each bind, so a recycled row never keeps another course's values.
        SelectCourseData.ListBean course = courses.get(position);
        ((NetworkImageView) convertView.findViewById(R.id.course_cover_iv)).setImageUrl(course.getCover(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.course_title_tv)).setText(course.getTitle());
        ((TextView) convertView.findViewById(R.id.course_price_tv)).setText(course.getPrice() == null ? "" : "¥" + course.getPrice());
        ((TextView) convertView.findViewById(R.id.course_buynumber_tv)).setText(course.getBuynumber() == null ? "" : course.getBuynumber() + "人已报名");
        return convertView;
    }
}
