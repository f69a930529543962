/*
 * Loads the agreement text for the courseid extra when the screen is created, and signs the
 * agreement when agreement_sign_tv is tapped. The two requests share one handleResponse and are
 * told apart by their ACTION_ tag. After signing, the screen opens the returned course and closes
 * itself.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyVIPCourseData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 签署协议（附加项 courseid、from）：显示该课程的协议；签署后打开这门课程
 */
public class SignAnAgreementActivity extends BaseActivity {

    private static final int ACTION_DETAIL = 1;
    private static final int ACTION_SIGN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_agreement);
        findViewById(R.id.agreement_sign_tv).setOnClickListener(
                v -> sendRequest(App.baseUrl + "/setting/signAgreement", "【我的协议】签署协议", params(), ACTION_SIGN));
        sendRequest(App.baseUrl + "/setting/agreementDetail", "【我的协议】获取协议内容", params(), ACTION_DETAIL);
    }

    /**
     * Built fresh for each request from the current intent, so both calls send the same uid,
     * sessionid and courseid.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", getIntent().getStringExtra("courseid"));
        return params;
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        // Any tag other than ACTION_DETAIL is handled as the sign response.
        if (what == ACTION_DETAIL) {
            ((TextView) findViewById(R.id.agreement_title_tv)).setText(response.optString("title"));
            ((TextView) findViewById(R.id.agreement_content_tv)).setText(response.optString("content"));
        } else {
            // 签署后的课程已有协议号，可以学习
            MyVIPCourseData.MyCourseListBean course = new Gson().fromJson(response.optString("course"), MyVIPCourseData.MyCourseListBean.class);
            // isFreeze "1" is neither "2" nor "3", so MyCourseAvailableActivity goes on to request
            // the lessons. finish removes this screen from the back stack.
            startActivity(new Intent(this, MyCourseAvailableActivity.class).putExtra("vipData", course).putExtra("isFreeze", "1"));
            finish();
        }
    }
}
