/*
 * Lists the user's agreements, each labelled signed or awaiting signature, and opens
 * SignAnAgreementActivity for those still to be signed. The request is sent in onResume, so the
 * list reloads every time the screen comes back to the front, for example after signing.
 * handleResponse rebuilds the agreements list and the adapter together.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的协议：/setting/myAgreement 第一页的全部协议，待签署的（state "2"）点开去签署；回到本页时重新加载
 */
public class MyAgreementActivity extends BaseActivity {

    /**
     * Stays index-aligned with the adapter rows, so a tapped position picks the matching JSON
     * object.
     */
    private final List<JSONObject> agreements = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = showPlainList("我的协议");
        ((ListView) findViewById(R.id.plain_list)).setOnItemClickListener((parent, view, position, id) -> {
            JSONObject agreement = agreements.get(position);
            // Rows in any other state do nothing when tapped.
            if ("2".equals(agreement.optString("state"))) {
                startActivity(new Intent(this, SignAnAgreementActivity.class).putExtra("courseid", agreement.optString("courseid")));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("pageCurrent", "1");
        params.put("categoryId", "" + App.getInstance().currentCourse.getCategoryId());
        params.put("market", App.market);
        sendRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        JSONArray list = response.optJSONObject("val").optJSONArray("list");
        // Both lists are cleared before refilling, so a reload does not append duplicates.
        // Example: [title A, state "2"] and [title B, state "1"] give the rows "A（待签署）" and
        // "B（已签署）". Any state other than "2" counts as signed.
        agreements.clear();
        adapter.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject agreement = list.optJSONObject(i);
            agreements.add(agreement);
            adapter.add(agreement.optString("title") + ("2".equals(agreement.optString("state")) ? "（待签署）" : "（已签署）"));
        }
    }
}
