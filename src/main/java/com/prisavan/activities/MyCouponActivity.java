/*
 * Loads the user's coupons from /coupon/myCouponList once, in onCreate, and shows them through
 * CouponAdapter. While the list has no rows, the ListView shows coupon_empty_tv instead.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.UseableCoupon;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import course.CouponAdapter;

/**
 * 我的优惠券：服务器上用户的全部优惠券，没有时显示暂无优惠券
 */
public class MyCouponActivity extends BaseActivity {

    /**
     * Handed to CouponAdapter in onCreate and filled later by handleResponse, after which
     * notifyDataSetChanged refreshes the rows.
     */
    private final List<UseableCoupon> coupons = new ArrayList<>();
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        findViewById(R.id.coupon_back).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.coupon_list);
        listView.setEmptyView(findViewById(R.id.coupon_empty_tv));
        // 不针对某个商品，没有优惠券置灰
        adapter = new CouponAdapter(coupons, Double.MAX_VALUE, this);
        listView.setAdapter(adapter);
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        sendRequest(App.baseUrl + "/coupon/myCouponList", "【优惠券】我的优惠券", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        // couponList is read with optString, which gives the array's JSON text. Gson turns that
        // text into UseableCoupon objects using the TypeToken's generic list type. The items are
        // appended to what the list already holds, not swapped in.
        coupons.addAll(new Gson().<List<UseableCoupon>>fromJson(response.optString("couponList"), new TypeToken<List<UseableCoupon>>() {
        }.getType()));
        adapter.notifyDataSetChanged();
    }
}
