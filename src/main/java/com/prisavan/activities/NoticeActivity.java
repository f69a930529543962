/*
 * Requests the notice list once, in onCreate, and shows each notice as one text row: title and
 * time on the first line, content on the next.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.prisavan.App;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知：本考试的通知列表；服务器列出后即记为已读，"我的"页返回时重新取未读数
 */
public class NoticeActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = showPlainList("通知");
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // 与"我的"页未读数的请求同一考试
        params.put("masterId", PreferenceManager.getDefaultSharedPreferences(context).getString("categoryId", "10"));
        sendRequest(App.baseUrl + "/notice/getNoticeList", "【通知】通知列表", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        JSONArray list = response.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject notice = list.optJSONObject(i);
            // A missing field appears as an empty string, because optString returns "" for an
            // absent key.
            adapter.add(notice.optString("title") + "  " + notice.optString("time") + "\n" + notice.optString("content"));
        }
    }
}
