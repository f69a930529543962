/*
 * Collects a star rating and a text comment and posts them to /video/addEvaluation, along with the
 * module and videoid extras. The response callback shows a toast and closes the screen.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.prisavan.App;
import com.prisavan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频评价：打分与留言，提交后关闭。参数 module、videoid
 */
public class VideoEvaluationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_evaluation);
        RatingBar ratingBar = findViewById(R.id.evaluation_rb);
        EditText contentEt = findViewById(R.id.evaluation_et);
        // The parameters are read when the button is tapped, so the rating and text sent are those
        // on screen at that moment.
        findViewById(R.id.evaluation_submit_tv).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("uid", App.getUser(context).getUid());
            params.put("sessionid", App.getUser(context).getSessionid());
            params.put("module", getIntent().getStringExtra("module"));
            params.put("videoid", getIntent().getStringExtra("videoid"));
            // The int cast drops fractions: a rating of 3.5 is sent as "3".
            params.put("score", String.valueOf((int) ratingBar.getRating()));
            params.put("content", contentEt.getText().toString());
            sendRequest(App.baseUrl + "/video/addEvaluation", "【视频】提交评价", params, 1);
        });
    }

    @Override
    protected void onResponse(JSONObject response, int what) {
        showToast("评价成功");
        finish();
    }
}
