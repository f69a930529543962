/*
 * Shows the user's collected items for the current category: a title, a tip line and a list built
 * by CollectionAdapter. The list is requested from onCreateView through refresh and again in every
 * onResume, so both calls run when the fragment first appears. The base class routes the reply to
 * handleResponse with request code 1, which parses it into Collectiontips and binds the views.
 * When the host activity's source string is non-empty, the request carries from=www and the
 * adapter gets "www"; otherwise the adapter gets an empty string.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Collectiontips;
import com.google.gson.Gson;

import app.course.CollectionAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收藏列表
 */
public class CollectionFragment extends BaseFragmentNew {

    private View rootView;
    private ListView listView;
    private CollectionAdapter adapter;
    private TextView titleView, tipsView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collection_fragment_layout, container, false);
        refresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCollectList();
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // Currently the only refresh step is reloading the collection list.
        loadCollectList();//加载收藏列表
    }

    /**
     * 【错题与收藏】获取收藏列表
     */
    private void loadCollectList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(mContext).getSessionid());
        params.put("uid", App.getUser(mContext).getUid());
        params.put("market", App.market);
        // App.getInstance().currentCategory must be set; concatenating with "" turns the numeric
        // id into the string the map needs.
        params.put("categoryId", "" + App.getInstance().currentCategory.getCategoryId());
        params.put("courseIds", App.getInstance().currentCategory.getCourseIds());
        // Casting null is allowed, so a detached fragment skips this check, but a host of any
        // other class throws ClassCastException.
        if ((WrongTopicsAndCollectionActivity) getActivity() != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).source != null && !((WrongTopicsAndCollectionActivity) getActivity()).source.isEmpty()) {
                params.put("from", "www");
            }
        }
        showLoading(false);
        // Request code 1 is the value matched in handleResponse.
        sendRequest(App.baseUrl + "/myStudyCenter/findCollectList", "【错题与收藏】收藏课程列表",
                params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) throws Exception {
        hideLoading();
        // A non-zero errcode is ignored without a message; the loading indicator was already
        // hidden above.
        if (response.optInt("errcode") == 0) {
            switch (what) {
                case 1:
                    Collectiontips bean = new Gson().fromJson(response.toString(), Collectiontips.class);
                    //设置收藏信息
                    bindCollection(rootView, bean);
                    break;
            }
        }
    }

    /**
     * 设置收藏信息
     */
    private void bindCollection(View root, Collectiontips bean) {
        // The first parameter is the root view to search.
        titleView = root.findViewById(R.id.collection_title_tv);
        // Views are looked up on every bind because bindCollection runs for each response,
        // including the repeats from onResume.
        titleView.setText(bean.getExamTitle());

        tipsView = root.findViewById(R.id.collection_tips_tv);
        tipsView.setText(bean.getTip());//加载收藏提示信息

        listView = root.findViewById(R.id.collection_lv);
        // The adapter gets the same "www" marker that loadCollectList added to the request, under
        // the same condition.
        if ((WrongTopicsAndCollectionActivity) getActivity() != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).source != null && !((WrongTopicsAndCollectionActivity) getActivity()).source.isEmpty()) {
                adapter = new CollectionAdapter(mContext, bean, "www");
            } else {
                adapter = new CollectionAdapter(mContext, bean, "");
            }
        } else {
            adapter = new CollectionAdapter(mContext, bean, "");
        }
        listView.setAdapter(adapter);
    }

}
