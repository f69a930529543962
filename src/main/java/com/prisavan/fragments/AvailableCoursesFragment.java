/*
 * Lists the user's courses for one state taken from the "state" argument (1, 2 or 3, default 1).
 * Courses load 15 to a page from myStudyCenter/findMyCourseLists through postRequest, and the
 * answer arrives in onResponse under request code 38185. onRefresh and onLoadMore set pageIndex
 * and isRefresh, which loadCourses and onResponse then read, so a refresh replaces courseList and
 * a load-more appends to it. Each state has its own empty-view image, and tapping any of them
 * refreshes. Item taps open a screen chosen by state, and lastClickTime, shared with onResume,
 * ignores taps within 2000 ms of the last handled one.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MyCourseAvailableActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.course.MyCourseAdapter;

public class AvailableCoursesFragment extends BaseFragmentNew implements View.OnClickListener, XListView.IXListViewListener {

    private XListView listView;
    private MyCourseAdapter adapter;
    private List<MyVIPCourseData.MyCourseListBean> courseList;
    /**
     * Time in ms of the last handled item tap or onResume reload. It starts at 0, so the first of
     * each goes through.
     */
    private long lastClickTime = 0;
    /**
     * 1-based page number sent as pageindex. onRefresh resets it and onLoadMore increases it.
     */
    private int pageIndex = 1;
    /**
     * True when the next answer should replace courseList, false when it should be appended.
     */
    private boolean isRefresh = true;

    public static AvailableCoursesFragment newInstance(int code) {
        AvailableCoursesFragment fragment = new AvailableCoursesFragment();
        Bundle args = new Bundle();
        args.putInt("state", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.list_expired_course);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        view.findViewById(R.id.course_noexpired_none_img).setOnClickListener(this);
        view.findViewById(R.id.course_expired_none_img).setOnClickListener(this);
        view.findViewById(R.id.course_freeze_none_img).setOnClickListener(this);
        adapter = new MyCourseAdapter(getActivity());
        listView.setAdapter(adapter);
        // Created once per fragment instance, so rows survive a view rebuild. The adapter is new
        // each time and only receives them with the next answer.
        if (courseList == null) {
            courseList = new ArrayList<>();
        }
        // A state outside 1 to 3 sets no empty view. With no arguments, the state-1 image is used.
        if (getArguments() != null) {
            if (getArguments().getInt("state", 1) == 1) {
                listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
            } else if (getArguments().getInt("state", 1) == 2) {
                listView.setEmptyView(view.findViewById(R.id.course_expired_none_img));
            } else if (getArguments().getInt("state", 1) == 3) {
                listView.setEmptyView(view.findViewById(R.id.course_freeze_none_img));
            }
        } else {
            listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: taps at 10000 and 11500 ms differ by 1500, so the second is ignored,
                // while one at 12500 passes. lastClickTime changes only when a tap passes.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    if (getArguments() != null) {
                        if (getArguments().getInt("state", 1) == 1) {
                            // List positions are offset by one from courseList, so position - 1
                            // maps a row back to its entry. A state-1 course with no agreement id
                            // goes to agreement signing; one with an id opens the course screen
                            // for a result with isFreeze "1".
                            if (TextUtils.isEmpty(courseList.get(position - 1).getAgreementid())) {
                                context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                        .putExtra("courseid", courseList.get(position - 1).getCourseid())
                                        .putExtra("from", false));
                            } else {
                                startActivityForResult(new Intent(getActivity(), MyCourseAvailableActivity.class)
                                        .putExtra("vipData", courseList.get(position - 1))
                                        .putExtra("isFreeze", "1"), 0);
                            }
                        } else if (getArguments().getInt("state", 1) == 2) {
                            startActivity(new Intent(getActivity(), MyCourseAvailableActivity.class)
                                    .putExtra("vipData", courseList.get(position - 1))
                                    .putExtra("isFreeze", "2"));
                        } else if (getArguments().getInt("state", 1) == 3) {
                            startActivity(new Intent(getActivity(), MyCourseAvailableActivity.class)
                                    .putExtra("vipData", courseList.get(position - 1))
                                    .putExtra("isFreeze", "3"));
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shares lastClickTime with item clicks: returning within 2000 ms of opening a course
        // skips the reload. The reload starts again from page 1, in place of the rows shown.
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            onRefresh();
            lastClickTime = System.currentTimeMillis();
        }

    }

    private void loadCourses() {
        HashMap<String, String> map = new HashMap<>();
        // Needs a logged-in user, because uid and sessionid come from the stored user info.
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        if (getArguments() != null) {
            // Sends, as text, the same state that chose the empty view. With no arguments it sends
            // 1.
            map.put("state", "" + getArguments().getInt("state", 1));
        } else {
            map.put("state", "1");
        }
        map.put("categoryId", App.getInstance().currentCategory.getCategoryId() + "");
        map.put("pageindex", "" + pageIndex);
        // The page size 15 is also the full-page test used in onResponse.
        map.put("pagesize", "15");
        map.put("market", App.market);
        postRequest(App.baseUrl + "/myStudyCenter/findMyCourseLists", "【我的课程】新官网获取我的课程列表", map, 38185);
    }

    @Override
    protected void onResponse(JSONObject json, int what) {
        switch (what) {
            case 38185:
                // The answer ends a pull to refresh or a load-more, whatever it says.
                listView.stopRefresh();
                listView.stopLoadMore();
                // A nonzero errcode leaves courseList and the adapter as they were, and pageIndex
                // keeps the value that was sent.
                if (json.optInt("errcode") == 0) {
                    dismissLoading();
                    MyVIPCourseData myCoursesData = new Gson().fromJson(json.toString(), MyVIPCourseData.class);
                    if (myCoursesData == null) return;
                    // Clearing here rather than in onRefresh keeps the old rows on screen until
                    // the new first page arrives.
                    if (isRefresh) {
                        courseList.clear();
                    }
                    if (myCoursesData.getMyCourseList() != null && myCoursesData.getMyCourseList().size() > 0) {
                        courseList.addAll(myCoursesData.getMyCourseList());
                        // A full page of 15 may have more after it, so load-more stays on. A
                        // shorter page, for example 9 rows, turns it off. If exactly 15 rows
                        // remain, one more request comes back empty.
                        listView.setPullLoadEnable(myCoursesData.getMyCourseList().size() == 15 ? true : false);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // The adapter gets the same list object every time, now holding all pages
                    // loaded so far.
                    adapter.setData(courseList);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        pageIndex = 1;
        loadCourses();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // The page number goes up before the request, so the first load-more asks for page 2.
        pageIndex++;
        loadCourses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three empty-state images trigger a refresh, whichever one is showing.
            case R.id.course_noexpired_none_img:
            case R.id.course_expired_none_img:
            case R.id.course_freeze_none_img:
                onRefresh();
                break;
            default:
                break;
        }

    }
}
