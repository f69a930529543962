/*
 * Dropdown list of the user's courses. It copies HomeSelectCourse's list and marks the row whose
 * title equals currentTitle. Tapping another row stores that course as the per-user default, sets
 * it on App and MainActivity, and calls showFragment(1). Tapping the current row, the shade or
 * outside only closes the popup. The add row opens SelectSubjectActivity with the category id and
 * unit-display flag.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页标题下拉的课程列表：选中课程即切换当前课程并重建首页；底部可去添加科目
 */
public class CoursePopupWindow extends PopupWindow {
    private final MainActivity mainActivity;
    private final HomeSelectCourse homeSelectCourse;
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();

    public CoursePopupWindow(MainActivity mainActivity, HomeSelectCourse homeSelectCourse, String currentTitle) {
        // Focusable, with a transparent background and outside touch enabled, so taps outside the
        // popup dismiss it.
        super(View.inflate(mainActivity, R.layout.popup_course, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mainActivity = mainActivity;
        this.homeSelectCourse = homeSelectCourse;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        List<String> titles = new ArrayList<>();
        // Stays -1 when no title matches; then no row is highlighted and every row switches
        // course.
        int current = -1;
        if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null) {
            courses.addAll(homeSelectCourse.getCourseList());
        }
        for (int i = 0; i < courses.size(); i++) {
            titles.add(courses.get(i).getTitle());
            // Titles are matched with equals; if titles repeat, the last match wins.
            if (courses.get(i).getTitle() != null && courses.get(i).getTitle().equals(currentTitle)) {
                current = i;
            }
        }
        // Copied to a final local so the adapter and the click lambda can use it.
        final int selected = current;
        ListView listView = getContentView().findViewById(R.id.course_lv);
        listView.setAdapter(new ArrayAdapter<String>(mainActivity, R.layout.item_course_popup, R.id.course_title_tv, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Set on every bind because rows are recycled; the selected state drives the
                // title's highlighted styling.
                view.findViewById(R.id.course_title_tv).setSelected(position == selected);
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            // Re-selecting the current course only closes the popup.
            if (position != selected) {
                switchCourse(courses.get(position));
            }
        });
        getContentView().findViewById(R.id.add_course_tv).setOnClickListener(v -> {
            dismiss();
            addCourse();
        });
        getContentView().findViewById(R.id.popup_shade).setOnClickListener(v -> dismiss());
    }

    /**
     * 记为默认课程并按它重建首页
     */
    private void switchCourse(HomeSelectCourse.CourseListBean course) {
        // The preferences file is named per user id and stores the course as Gson JSON under
        // default_course; apply writes in the background.
        mainActivity.getSharedPreferences("user_" + App.getUser(mainActivity).getUid(), Context.MODE_PRIVATE)
                .edit().putString("default_course", new Gson().toJson(course)).apply();
        App.getInstance().currentCourse = course;
        mainActivity.currentCourseBean = course;
        // Both current-course references are updated before showFragment(1) is called.
        mainActivity.showFragment(1);
    }

    private void addCourse() {
        Intent intent = new Intent(mainActivity, SelectSubjectActivity.class);
        if (homeSelectCourse != null) {
            // The category id is sent as a string; without a HomeSelectCourse the activity starts
            // with no extras.
            intent.putExtra("examinid", String.valueOf(homeSelectCourse.getCategoryId()));
            intent.putExtra("isShowUnit", homeSelectCourse.getIsShowUnit());
        }
        mainActivity.startActivity(intent);
    }
}
