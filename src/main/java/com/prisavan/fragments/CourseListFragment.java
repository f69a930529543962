/*
 * Shows a paged, pull-to-refresh list of course commodities for one big class and category, and
 * opens CourseCatalogueActivity for the tapped item. Loading waits until the view exists and the
 * fragment is visible (tryLoad); every such load, swipe and empty-view tap restarts at page 1.
 * Pull-up raises pageIndex and fetches the next page, which is appended. Replies reach
 * handleTaggedResponse with request code 17, which clears the list on page 1, enables pull-up
 * while pageIndex is below the server's pagecount, and posts message 17 so handleMessage pushes
 * the list to the adapter. Errors step pageIndex back so the failed page can be requested again.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import app.common.DateUtil;
import app.common.FileLogger;
import app.common.NetworkChecker;
import app.course.CourseListAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选课--课程列表fragment
 */

public class CourseListFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener,
        XListView.XListViewListener {

    /**
     * Both ids come from the arguments written by newInstance and are sent with every page
     * request.
     */
    private String bigClassId;
    private String categoryId;
    /**
     * 课程列表数据
     */

    private List<SelectCourseData.ListBean> courses = new ArrayList<>();
    /**
     * 当前页码 1~n
     */
    private int pageIndex = 1;
    /**
     * 每页条目数
     */
    private int pageSize = 10;
    private SwipeRefreshLayout refreshLayout;

    private XListView listView;
    private CourseListAdapter2 adapter;
    private ImageView emptyView;
    private View rootView;
    /**
     * Loading needs both flags: visibility can be reported before the view exists, and the view
     * can exist while the fragment is hidden.
     */
    private boolean visibleHint = false;
    private boolean initialized = false;

    public static CourseListFragment newInstance(String bigClassId, String categoryId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bigclassid", bigClassId);
        bundle.putString("categoryid", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bigClassId = getArguments().getString("bigclassid");
            categoryId = getArguments().getString("categoryid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and the first load happen once per
        // instance, while listeners and a new adapter are attached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_list, container, false);
            listView = rootView.findViewById(R.id.list_couse_lv);
            emptyView = rootView.findViewById(R.id.no_data);
            refreshLayout = rootView.findViewById(R.id.srl_refresh);
            refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
            // The flag is set before tryLoad, so a fragment that is already visible loads at once.
            initialized = true;
            tryLoad();
        }
        refreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(emptyView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new CourseListAdapter2(mContext);
        listView.setAdapter(adapter);
        adapter.setData(courses);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                onCourseClick(parent, view, position, id);
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick(v);
            }
        });
        return rootView;
    }

    /**
     * 监听课程点击事件
     */
    private void onCourseClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            // Positions are offset by one from courses: position 0 is skipped and position p opens
            // courses.get(p - 1), so position 3 opens the third course; positions beyond
            // courses.size() are ignored.
            if (position != 0 && position <= courses.size()) {
                FileLogger.logDebug(tag, "-------未改变的position：" + position + "-------");
                FileLogger.logDebug(tag, "-------添加下拉刷新与上拉加载功能导致数组越界，position-1处理，值为：" + (position - 1) + "-------");
                startActivity(new Intent(getContext(), CourseCatalogueActivity.class)
                        .putExtra("commodityId", courses.get(position - 1).getId()));
            }
        } else {
            toastRes(R.string.network_error);
        }
    }

    /**
     * 监听空白区域的点击
     */
    private void onEmptyClick(View view) {
        // Tapping the empty view reloads the first page with the progress indicator.
        pageIndex = 1;
        loadPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This callback can arrive before onCreateView; tryLoad's initialized check keeps it from
        // touching views that do not exist yet.
        visibleHint = isVisibleToUser;
        tryLoad();
    }

    private void loadPage() {
        requestCourses(true);
    }

    private void requestCourses(boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bigclass", bigClassId);
        params.put("categoryid", categoryId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        // 17 is the request code matched in handleTaggedResponse; showProgress is false for quiet
        // and swipe refreshes.
        sendRequestWithFlags(App.baseUrl + "/commodity/commoditylist",
                "【选课】获取课程商品列表", params, 17, true, showProgress);
    }

    /**
     * 判断是否需要刷新页面
     */
    private void refreshIfNeeded() {
        // A quiet refresh sends page 1 without a progress dialog, then clears the flag so it
        // happens only once.
        if (SelectCourseFragment.refreshQuietly) {
            pageIndex = 1;
            requestCourses(false);
            SelectCourseFragment.refreshQuietly = false;
        } else {
            // The normal path also restarts at page 1, but shows the progress indicator.
            pageIndex = 1;
            loadPage();
        }
    }

    private void tryLoad() {
        if (initialized && visibleHint) {
            refreshIfNeeded();
        }
    }

    @Override
    protected void handleTaggedResponse(JSONObject response, int what, Object flags) throws Exception {
        ((BaseActivity) getActivity()).hideLoading();
        switch (what) {
            case 17:
                // The refresh time is stamped before the reply is examined, so even an empty page
                // counts as a successful refresh.
                stopRefreshing(true);
                if (pageIndex == 1) {
                    // Page 1 replaces the list; later pages are appended below.
                    courses.clear();
                }
                // With pagecount 3, pages 1 and 2 keep pull-up enabled and page 3 disables it; a
                // missing pagecount reads as 0 and disables it.
                if (pageIndex >= 1 && pageIndex < response.optInt("pagecount")) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                SelectCourseData result = new Gson().fromJson(response.toString(), SelectCourseData.class);
                if (result != null && result.getList() != null && result.getList().size() > 0) {
                    courses.addAll(result.getList());
                    // 通知页面刷新
                    handler.obtainMessage(17).sendToTarget();
                } else {
                    // An empty page shows the hint; an empty first page also empties the list.
                    handler.obtainMessage(17).sendToTarget();
                    showHint("暂无课程信息~");
                }
                break;
            default:
                // Any other request code goes to the base class.
                super.handleTaggedResponse(response, what, flags);
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 17:
                // The adapter gets the same list instance it already holds, so this call is what
                // makes it redraw the new contents.
                adapter.setData(courses);
                refreshLayout.setRefreshing(false);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Ends both the pull-down and the pull-up animation; only a success updates the shown refresh
     * time.
     */
    private void stopRefreshing(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * 用户设置刷新的监听
     */
    @Override
    public void onRefresh() {
        // A swipe reloads page 1 without a progress dialog and hides any dialog still showing.
        pageIndex = 1;
        hideLoading();
        // 刷新课程列表
        requestCourses(false);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised first; loadPage sends whatever pageIndex now holds.
        pageIndex += 1;
        // 加载下一页
        loadPage();
    }

    @Override
    protected void onLoadError(int what) {
        ((BaseActivity) getActivity()).hideLoading();
        // Steps back over the failed page: if loading page 3 fails, pageIndex returns to 2, so the
        // next pull-up asks for page 3 again; page 1 stays at 1.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        stopRefreshing(false);

    }

    @Override
    protected void onRequestError(int what) {
        ((BaseActivity) getActivity()).hideLoading();
        // Same recovery as onLoadError, for request-level failures.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        stopRefreshing(false);
    }
}
