/*
 * Builds a module tree in a RecyclerView for the commodity passed in the arguments. Modules of
 * type "课程" come first. They are followed by a synthetic exam-list module with code "155", whose
 * children are the "试题" modules. Tapping a row toggles it. Collapsing happens locally; expanding
 * either shows the prepared exam list or fetches chapter knowledge points (module "14") or a video
 * list from the server, then hands the result to CourseTreeAdapter. App.selectedModulePosition
 * records the last expanded row so a later instance hosted by a play activity can reopen it. When
 * the commodity has more than one course, a class-selection list is set up instead and the module
 * tree is hidden.
 */
package com.prisavan.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.PlayCourseScheduleActivityNew;
import com.prisavan.bean.CheckUserData;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.LivePlayback;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.common.HttpUtil;
import app.common.NetworkChecker;
import app.course.ClassListAdapter;
import app.course.CourseTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片视图--课程（模块展示）
 */
public class ClassScheduleCardFragment extends BaseFragmentNew {
    /**
     * [课程|试题]列表
     */
    public CourseTreeAdapter adapter;
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 课程列表/题库
     */
    private List<CommodityData.ModuleListBean> modules = new ArrayList<>();
    /**
     * 视频播放类---recyclerview---list视图
     */
    private LivePlayback playback;
    /**
     * 章节课考点列表数据
     */
    private ClassListBaen classList;
    /**
     * 课程列表视图列表
     */
    private RecyclerView recyclerView;

    private CommodityData commodity;
    private CheckUserData checkUserData;
    /**
     * Passed unchanged to every CourseTreeAdapter built in setupModules.
     */
    private String kpid;
    /**
     * onCreateView fills playActivityNew or playActivity from getActivity() when sourceType is 1,
     * chosen by App.useNewPlayer, and otherwise catalogueActivity; setupModules hands whichever
     * matches the same test to the adapter.
     */
    private PlayCourseScheduleActivity playActivity;
    private PlayCourseScheduleActivityNew playActivityNew;
    private CourseCatalogueActivity catalogueActivity;

    private int sourceType;//数据来源：1-视频播放，其他-课程目录
    private boolean pageLoading = true;

    /**
     * ListView-----适配器
     */
    private ClassListAdapter classAdapter;
    /**
     * ListView----章节课视图
     */
    private MyListView listView;

    /**
     * Read from the "yes" argument, defaulting to false, and consulted only at the end of
     * setupModules.
     */
    private boolean restoreExpanded=false;//是否恢复上次展开的模块

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_class_schedule_card, container, false);
        catalogueActivity = new CourseCatalogueActivity();
        // The arguments must carry a commodityData entry, because commodity is dereferenced below
        // without a null check.
        commodity = (CommodityData) getArguments().getSerializable("commodityData");
        checkUserData = (CheckUserData) getArguments().getSerializable("checkUserData");
        sourceType = getArguments().getInt("tag");
        kpid = getArguments().getString("kpid");
        restoreExpanded = getArguments().getBoolean("yes", false);
        // A missing CheckUserData is replaced by an empty one so it can still receive the category
        // name and banxing below.
        if (checkUserData == null) {
            checkUserData = new CheckUserData();
        }

        checkUserData.setCategoryName(commodity.getCategoryname());
        checkUserData.setSelectBanXing(commodity.getBanxing());
        // The casts require the host activity to be of the matching class; any other class throws
        // ClassCastException here.
        if (sourceType == 1) {//视频播放
            if (App.useNewPlayer) {
                playActivityNew = (PlayCourseScheduleActivityNew) getActivity();
            } else {
                playActivity = (PlayCourseScheduleActivity) getActivity();
            }
        } else {
            catalogueActivity = (CourseCatalogueActivity) getActivity();
        }
        // Must run before the check below, because it assigns recyclerView, which that branch
        // hides.
        setupModules();//加载课程列表
        // For example, two courses show the class list and hide the module tree, while a single
        // course leaves the module tree visible.
        if (commodity.getCourseList().size()>1){//是选课班
            setupClassList();//加载选课班列表
            //先隐藏模块列表
            recyclerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        }
        return rootView;
    }

    /**
     * 选课班列表
     */
    private void setupClassList() {
        // The class list uses the same commodity as the module tree but its own adapter, and it is
        // only built for multi-course commodities.
        listView = rootView.findViewById(R.id.class_list_lv);
        //适配器
        classAdapter = new ClassListAdapter(mContext, commodity);
        listView.setAdapter(classAdapter);
    }

    /**
     * 加载课程列表
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupModules() {
        // Modules are filled in three passes: course modules, then the synthetic exam-list entry,
        // then the exam modules kept aside as its children.
        recyclerView = rootView.findViewById(R.id.class_list_rv);
//    第一步：将type为“课程”的模块添加进modules
//    第二步：在modules末尾添加【试题列表】模块
//    第三步：将type为“试题”的模块添加进examCategoryList
        CommodityData.ModuleListBean examListModule = new CommodityData.ModuleListBean();
//	   第一步
        for (int i = 0; i < this.commodity.getModuleList().size(); i++) {
            // equals is called on getType(), so every module in the commodity must have a non-null
            // type.
            if (this.commodity.getModuleList().get(i).getType().equals("课程")) {
                modules.add(this.commodity.getModuleList().get(i));
            }
        }
        // Code "155" routes clicks on this entry to the branch that expands examCategoryList
        // locally, without a request.
        examListModule.setModule("155");
        examListModule.setTitle("试题列表");
        examListModule.setType("试题");
        //    第二步
        modules.add(examListModule);
//	    第三步
        List<CommodityData.ModuleListBean> examCategoryList = new ArrayList<>();
        // Exam modules never enter modules itself; they only appear as children when the "155" row
        // is expanded.
        for (int i = 0; i < this.commodity.getModuleList().size(); i++) {
            if (this.commodity.getModuleList().get(i).getType().equals("试题")) {
                examCategoryList.add(this.commodity.getModuleList().get(i));
            }
        }
        //初始化课程recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // 设置适配器
        if (sourceType == 1) {
            if (App.useNewPlayer) {
                adapter = new CourseTreeAdapter(checkUserData, modules, getActivity(),
                        this.commodity.getCourseid(), commodity, sourceType, playActivityNew, kpid);
            } else {
                adapter = new CourseTreeAdapter(checkUserData, modules, getActivity(),
                        this.commodity.getCourseid(), commodity, sourceType, playActivity, kpid);
            }
        } else {
            adapter = new CourseTreeAdapter(checkUserData, modules, getActivity(),
                    this.commodity.getCourseid(), commodity, sourceType, catalogueActivity, kpid);
        }
        recyclerView.setAdapter(adapter);
        // 设置Item的点击事件
        adapter.setListener(new CourseTreeAdapter.ItemActionListener() {

            /**
             * 点击事件监听
             */
            @Override
            public void onItemClick(View v) {
                // The layout position of the tapped view is used directly as an index into
                // modules.
                int position = recyclerView.getChildLayoutPosition(v);
                String module = modules.get(position).getModule();
                // isKey is the per-module expanded flag: it is set on collapse to false, and to
                // true only after a successful expand (immediately for "155").
                boolean expanded = modules.get(position).isKey();
                switch (module) {
                    case "155":
                        if (expanded) {//已展开则折叠
                            adapter.setModule(module);
                            adapter.setExpandedState(false);
                            modules.get(position).setKey(false);
                        } else {//展开试题列表
                            // examCategoryList is captured by this listener, so the exam children
                            // are the ones collected when the tree was built.
                            adapter.updateModules(position, "155", examCategoryList);
                            modules.get(position).setKey(true);
                        }
                        break;
                    case "14":
                        if (expanded) {
                            // Only a "14" collapse rewrites App.selectedModulePosition here; other
                            // collapses leave it at the last expanded position.
                            App.selectedModulePosition = position;
                            adapter.setModule(module);
                            adapter.setExpandedState(false);
                            modules.get(position).setKey(false);
                        } else {//从服务器加载章节考点列表
                            // The expanded flag is set only in the response callback, so a failed
                            // request leaves the row collapsed and another tap retries.
                            loadKnowPoints(position);
                        }
                        break;
                    default:
                        if (expanded) {//已展开则折叠
                            adapter.setModule(module);
                            adapter.setExpandedState(false);
                            modules.get(position).setKey(false);
                        } else {//从服务器加载视频列表
                            loadVideoList(module, position);
                        }
                        break;
                }
            }

            /***
             * 长按事件监听
             */
            @Override
            public void onItemLongClick(View v) {
            }
        });

        //	restoreExpanded=true:恢复上次展开的模块
        if (App.useNewPlayer) {
            // Restoring needs both a play-activity host and the "yes" argument; -1 means no
            // position was recorded, and the early return is safe because this is the last step of
            // setupModules.
            if (playActivityNew != null && restoreExpanded) {
                if (App.selectedModulePosition == -1) {
                    return;
                }
                // autoExpand is raised on the activity before the request starts, then the
                // recorded row is reloaded through the same path a tap would use.
                playActivityNew.autoExpand = true;
                // App.selectedModulePosition indexes this instance's modules, so it must be below
                // modules.size().
                if ("14".equals(modules.get(App.selectedModulePosition).getModule())) {
                    loadKnowPoints(App.selectedModulePosition);
                } else {
                    loadVideoList(modules.get(App.selectedModulePosition).getModule(), App.selectedModulePosition);
                }
            }
        } else {
            // Same restore sequence for the older player activity.
            if (playActivity != null && restoreExpanded) {
                if (App.selectedModulePosition == -1) {
                    return;
                }
                playActivity.autoExpand = true;
                if ("14".equals(modules.get(App.selectedModulePosition).getModule())) {
                    loadKnowPoints(App.selectedModulePosition);
                } else {
                    loadVideoList(modules.get(App.selectedModulePosition).getModule(), App.selectedModulePosition);
                }
            }
        }


    }


    /**
     * 【动态视频】获取视频列表
     */

    public void loadVideoList(String module, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(mContext).getUid());
        params.put("sessionid", App.getUser(mContext).getSessionid());
        params.put("courseid", commodity.getCourseid());
        params.put("type", module);
        params.put("ip", NetworkChecker.getIpAddress());
        params.put("from", "androidapp");
        // The loading indicator is hidden in both the success and the error callback.
        showLoading(false);
        HttpUtil.post(mContext, tag, App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // optInt yields 0 when errcode is absent, so a reply without that key is
                        // handled as success; any other code shows errmsg.
                        if (respObj.optInt("errcode") == 0) {
                            playback = null;
                            // The whole reply object is parsed into LivePlayback.
                            playback = new Gson().fromJson(respObj.toString(), LivePlayback.class);
                            if (playback != null) {
                                // After the adapter inserts the videos, the row is marked expanded
                                // and its position is recorded so a restore can reopen it.
                                adapter.updateLivePlayback(position,
                                        modules.get(position).getModule(), playback);
                                modules.get(position).setKey(true);
                                App.selectedModulePosition = position;
                            }
                        } else {
                            toast(respObj.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the loading indicator has already been
                        // hidden and the row stays collapsed.
                        e.printStackTrace();
                    }
                }, error -> {
                    hideLoading();
                    toastRes(R.string.network_error);
                });
    }


    /**
     * 【章节课】获取章节考点列表
     *
     * @param position---所在position位置
     */
    public void loadKnowPoints(final int position) {
        // Only the course, session and user ids are sent; unlike loadVideoList, the module code is
        // not part of this request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", commodity.getCourseid());
        params.put("sessionid", App.getUser(mContext).getSessionid());
        params.put("uid", App.getUser(mContext).getUid());
        showLoading(false);
        HttpUtil.post(mContext, tag, App.baseUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject respObj = new JSONObject(response);
                        if (respObj.optInt("errcode") == 0) {
                            // The parsed list is kept in classList and handed to the adapter for
                            // the tapped row.
                            classList = new Gson().fromJson(respObj.toString(), ClassListBaen.class);
                            if (classList != null) {
                                adapter.updateClassList(position,
                                        modules.get(position).getModule(), classList);
                                modules.get(position).setKey(true);
                                App.selectedModulePosition = position;
                            }
                        } else {
                            toast(respObj.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    hideLoading();
                    toastRes(R.string.network_error);
                });
    }

    /**
     * Defers entirely to the base class.
     */
    @Override
    protected void handleError(String url, final int what) throws Exception {
        super.handleError(url, what);
    }
}
