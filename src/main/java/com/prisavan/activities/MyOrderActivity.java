/*
 * Fetches all of the user's orders once, in onCreate, and shows each order as one text row in the
 * plain list built by showPlainList.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.prisavan.App;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单：/order/myOrderList 的全部订单（不带 state）和各自的状态，state "0" 为待支付
 */
public class MyOrderActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = showPlainList("我的订单");
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        // 与"我的"页待支付数的请求同一考试
        params.put("categoryid", "1016");
        sendRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        // Rows are only added, never cleared; this is enough because the request is sent just
        // once.
        JSONArray list = response.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject order = list.optJSONObject(i);
            String price = order.optString("price");
            // Example: orderid "123", price "99" and state "0" give "订单号 123  ￥99  待支付". An empty
            // price drops the amount, and any state other than "0" shows 已支付.
            adapter.add("订单号 " + order.optString("orderid") + (price.isEmpty() ? "" : "  ￥" + price)
                    + ("0".equals(order.optString("state")) ? "  待支付" : "  已支付"));
        }
    }
}
