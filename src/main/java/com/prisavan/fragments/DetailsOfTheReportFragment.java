/*
 * Lists the user's unmastered knowledge points as an expandable list, with one group per
 * UnMasterListBean and its KnowPointList as children, and starts practice through ExamLauncher.
 * The list and course id travel in the fragment arguments; when the id is empty, the current
 * course from App is used. Group practice launches code 31 with the group's id, while a child tap
 * launches code 17 with the knowledge point and its unit id. Expanding a group collapses every
 * other group, so at most one stays open.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.DetailsReport;

import app.common.ExamLauncher;
import app.course.ReportAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 学情报告--未掌握知识点列表
 */

@SuppressLint("ValidFragment")
public class DetailsOfTheReportFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ReportAdapter.ReportAdapterListener {

    /**
     * Set to the host activity in onCreateView and cast to BaseActivity when an exam is launched.
     */
    private Context context;

    private List<DetailsReport.UnMasterListBean> listBeans;
    //展开列表
    private ExpandableListView listView;
    private ReportAdapter adapter;

    private String courseId;

    /**
     * Android recreates fragments through a public no-argument constructor, which then finds the
     * data in the restored arguments.
     */
    public DetailsOfTheReportFragment() {
    }

    /**
     * Data is passed through the constructor into the arguments, so it is kept if the system
     * recreates the fragment from saved state.
     */
    @SuppressLint("ValidFragment")
    public DetailsOfTheReportFragment(List<DetailsReport.UnMasterListBean> listBeans, String id) {
        Bundle arguments = new Bundle();
        // The list is stored as Serializable, so the list implementation and its elements must be
        // serializable.
        arguments.putSerializable("listBeans", (Serializable) listBeans);
        arguments.putString("id", id);
        setArguments(arguments);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.details_of_the_report_fragment_layout, container, false);
        context = getActivity();
        // Unchecked cast back to the list type that the constructor stored.
        listBeans = (List<DetailsReport.UnMasterListBean>) getArguments().getSerializable("listBeans");
        courseId = getArguments().getString("id");
        bindViews(convertView);
        setupAdapter();
        return convertView;
    }

    private void bindViews(View layout) {
        listView = layout.findViewById(R.id.class_list_elv);
    }

    private void setupAdapter() {
        // An empty or null id falls back to the current course, and stays empty if none is set.
        if (TextUtils.isEmpty(courseId)) {
            if (App.getInstance().currentCourse != null) {
                courseId = App.getInstance().currentCourse.getId();
            }
        }
        // The expand listener and the adapter are attached before the practice listener, so all
        // callbacks use the listBeans read from the arguments.
        listView.setOnGroupExpandListener(this);
        adapter = new ReportAdapter(context, listBeans);
        listView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onGroupPractice(int pos) {
        // An index outside listBeans returns without launching anything.
        if (pos < 0 || pos >= listBeans.size()) {
            return;
        }
        new ExamLauncher((BaseActivity) context, 31,
                "智能刷题", courseId).start(String.valueOf(listBeans.get(pos).getId()));
    }

    @Override
    public void onChildClick(int group, int child) {
        // The child is looked up by the group and child indices from the adapter; a null entry
        // starts nothing.
        DetailsReport.UnMasterListBean.KnowPointListBean listBean = listBeans.get(group).getKnowPointList().get(child);
        if (listBean != null) {
            new ExamLauncher((BaseActivity) context, 17,
                    "考点练习", courseId, listBean.getId()).start(String.valueOf(listBean.getUnitId()));
        }
    }

    @Override
    public void onGroupExpand(int i) {

        // For example, with four groups, expanding group 2 collapses groups 0, 1 and 3.
        for (int j = 0; j < listBeans.size(); j++) {
            if (j != i) {
                listView.collapseGroup(j);
            }
        }
    }
}
