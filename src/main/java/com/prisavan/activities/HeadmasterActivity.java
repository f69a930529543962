/*
 * Shows a head teacher's WeChat ID with a copy button. The ID comes straight from the weixinhao
 * extra, or, when a coursid extra is present, from teacherInfo in that course's
 * /index/getIndexData response. Both paths end in showWeixinhao, which fills the text and either
 * wires up copying or disables it.
 */
package com.prisavan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 班主任：显示班主任微信号，可复制。首页传来微信号（weixinhao）；"我的"页传来课程（coursid），
 * 微信号取自该课程首页数据的 teacherInfo
 */
public class HeadmasterActivity extends BaseActivity {

    /**
     * Only weixinhao is put in the intent, so screens opened through this helper always take the
     * direct path in onCreate.
     */
    public static void start(Context context, String weixinhao) {
        Intent intent = new Intent(context, HeadmasterActivity.class);
        intent.putExtra("weixinhao", weixinhao);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headmaster);
        findViewById(R.id.headmaster_back).setOnClickListener(v -> finish());
        String coursid = getIntent().getStringExtra("coursid");
        // With no coursid the method returns before any request, so handleResponse is not reached.
        // A missing weixinhao extra arrives as null and shows the none text.
        if (coursid == null) {
            showWeixinhao(getIntent().getStringExtra("weixinhao"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("courseId", coursid);
        sendRequest(App.baseUrl + "/index/getIndexData", "【首页】获取首页展示数据", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        JSONObject teacherInfo = response.optJSONObject("teacherInfo");
        // A response without teacherInfo, or with an empty weixinhao (optString gives ""), falls
        // through to the none text and disables copying.
        showWeixinhao(teacherInfo == null ? null : teacherInfo.optString("weixinhao"));
    }

    private void showWeixinhao(String weixinhao) {
        TextView wxText = findViewById(R.id.headmaster_wx_tv);
        TextView copy = findViewById(R.id.headmaster_copy_tv);
        if (TextUtils.isEmpty(weixinhao)) {
            wxText.setText(R.string.headmaster_none);
            copy.setEnabled(false);
        } else {
            wxText.setText(getString(R.string.headmaster_wx, weixinhao));
            // The lambda captures weixinhao, so each tap copies the ID that is shown. If the
            // clipboard service is null, nothing is copied and no toast appears.
            copy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, weixinhao));
                    showToast(R.string.headmaster_copied);
                }
            });
        }
    }
}
