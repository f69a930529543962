/*
 * Shows one tab of AccountDetailActivity's account detail list and forwards pull-to-refresh and
 * load-more gestures to that activity. The activity owns both the data list and the loading. The
 * adapter is built over the activity's dataList with mode 1, so it shows whatever the activity
 * puts there. onLoadFinished is public so the caller can end the list's refresh and load-more
 * states once a load is done.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;
import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.view.xlist.XListView;

import app.common.DateUtil;
import app.course.CourseListAdapter;

public class AccountAllFragment extends Fragment implements XListView.IXListViewListener {

    private View rootView;
    public XListView listView;
    public CourseListAdapter adapter;
    private AccountDetailActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be AccountDetailActivity. Any other host throws
        // ClassCastException here.
        activity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.id_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The adapter is kept when the view is rebuilt, so the same adapter and list are attached
        // again.
        if (adapter == null) {
            adapter = new CourseListAdapter(getActivity(), activity.dataList, 1);
        }
        listView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // Load-more is switched back on before each refresh. listView is public, so other code may
        // have switched it off.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.onLoadMore();
    }

    public void onLoadFinished(boolean isRefresh) {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Only a refresh updates the shown last-refresh time. A finished load-more leaves it
        // unchanged.
        if (isRefresh) {
            listView.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
