/*
 * Course study screen. It shows the course from the vipData extra as a header row. Unless the
 * course is expired or frozen, it then requests the course's chapters and lessons and shows them
 * in a CatalogFragment. The parsed ChaptersAndLessons is kept so openLesson can pass it, with the
 * course, to PlayChaptersAndLessonsActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.fragments.CatalogFragment;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.NetworkChecker;
import app.course.MyCourseAdapter;

/**
 * 课程学习（附加项 vipData、isFreeze）：课程信息和它的章节课时（/video/getvideolist，type 为课程的 model），
 * 点课时打开播放页。isFreeze "2" 已过期、"3" 已冻结的课程不能学习，不列课时
 */
public class MyCourseAvailableActivity extends BaseActivity {

    private MyVIPCourseData.MyCourseListBean course;
    /**
     * Null until handleResponse runs; openLesson passes whatever this holds at the moment it is
     * called.
     */
    private ChaptersAndLessons chaptersAndLessons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_course_available);
        course = (MyVIPCourseData.MyCourseListBean) getIntent().getSerializableExtra("vipData");
        String isFreeze = getIntent().getStringExtra("isFreeze");
        // 课程信息与我的课程列表的一行相同
        MyCourseAdapter header = new MyCourseAdapter(this);
        header.setData(Collections.singletonList(course));
        ViewGroup headerLayout = findViewById(R.id.course_header);
        // getView with a null convertView builds a fresh row for the single course, and that row
        // is added to the header container.
        headerLayout.addView(header.getView(0, null, headerLayout));
        if ("2".equals(isFreeze) || "3".equals(isFreeze)) {
            TextView stateText = findViewById(R.id.course_state_tv);
            stateText.setText("2".equals(isFreeze) ? "课程已过期，不能学习" : "课程已冻结，不能学习");
            stateText.setVisibility(View.VISIBLE);
            // Returning here skips the lesson request, so no catalog is shown for these states.
            // Any other isFreeze value, including null or "1", loads the lessons.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("courseid", course.getCourseid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        // The course's model is sent here as type, and later passed on as module and as model.
        params.put("type", course.getModel());
        params.put("ip", NetworkChecker.getIp());
        params.put("from", "androidapp");
        sendRequest(App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        chaptersAndLessons = new Gson().fromJson(response.toString(), ChaptersAndLessons.class);
        Bundle args = new Bundle();
        args.putSerializable("chaptersAndLessons", chaptersAndLessons);
        args.putString("module", course.getModel());
        CatalogFragment catalogFragment = new CatalogFragment();
        catalogFragment.setArguments(args);
        // commitAllowingStateLoss lets the catalog be swapped in even if the response arrives
        // after the activity has saved its state, where commit would throw. replace keeps a single
        // catalog in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.course_lessons, catalogFragment).commitAllowingStateLoss();
    }

    /**
     * 打开课时 vid 的播放页，带上本课程的目录
     */
    public void openLesson(String vid) {
        // vid is sent under the key kpid.
        startActivity(new Intent(this, PlayChaptersAndLessonsActivity.class)
                .putExtra("kpid", vid)
                .putExtra("model", course.getModel())
                .putExtra("courseid", course.getCourseid())
                .putExtra("chaptersAndLessons", chaptersAndLessons));
    }
}
