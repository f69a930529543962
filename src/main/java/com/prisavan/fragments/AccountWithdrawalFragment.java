/*
 * Shows the withdrawal tab of AccountDetailActivity's account list. It uses the same layout and
 * flow as the all-records tab, except that its adapter is built with mode 2. Pull-to-refresh and
 * load-more gestures go to the activity, which owns dataList and the loading. onLoadFinished is
 * public so the caller can close the list's refresh and load-more states once data arrives.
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

public class AccountWithdrawalFragment extends Fragment implements  XListView.IXListViewListener{

    private AccountDetailActivity activity;
    private View rootView;
    public XListView listView;
    public CourseListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host has to be AccountDetailActivity, or this cast throws ClassCastException.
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
        // Reused across view rebuilds, so the adapter keeps pointing at the activity's dataList.
        if (adapter == null) {
            adapter = new CourseListAdapter(getActivity(), activity.dataList, 2);
        }
        listView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Load-more is turned back on before each refresh, because the public listView may have
        // been set otherwise.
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
        // The refresh time shown in the header changes only after a refresh, not after a
        // load-more.
        if (isRefresh) {
            listView.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
