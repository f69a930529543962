/*
 * Shows the user's purchased courses, each with a cover, a title line, an expiry line and a label
 * for courses with no agreement. The adapter keeps its own copy of the data, filled by setData,
 * which also refreshes the list.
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
import com.prisavan.bean.MyVIPCourseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程列表：封面、课程名、有效期；未签协议的课程标出"待签协议"
 */
public class MyCourseAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled only by setData, which copies entries so later changes to the caller's list do not
     * affect rows until setData runs again.
     */
    private final List<MyVIPCourseData.MyCourseListBean> courses = new ArrayList<>();

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyVIPCourseData.MyCourseListBean> list) {
        // Clearing first means a null argument empties the list and does not keep the old rows.
        courses.clear();
        if (list != null) {
            courses.addAll(list);
        }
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
            // A recycled row is reused, and every field below is set on each call so no old course
            // data is left behind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
        }
        MyVIPCourseData.MyCourseListBean course = courses.get(position);
        NetworkImageView cover = convertView.findViewById(R.id.my_course_cover);
        cover.setDefaultImageResId(R.drawable.my_course_cover_default);
        cover.setImageUrl(course.getCover(), App.imageLoader);
        // The course name is wrapped in 《》 and the title is appended; coursename "X" with title
        // "Y" gives "《X》Y". A null name or title contributes nothing, so both null gives an empty
        // line.
        String name = course.getCoursename() == null ? "" : "《" + course.getCoursename() + "》";
        ((TextView) convertView.findViewById(R.id.my_course_title)).setText(name + (course.getTitle() == null ? "" : course.getTitle()));
        ((TextView) convertView.findViewById(R.id.my_course_time)).setText("有效期至：" + (course.getEndtime() == null ? "" : course.getEndtime()));
        TextView agreementText = convertView.findViewById(R.id.my_course_agreement);
        // The "待签协议" label shows when agreementid is null or empty and hides when any agreement id
        // is present.
        agreementText.setVisibility(course.getAgreementid() == null || course.getAgreementid().isEmpty() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
