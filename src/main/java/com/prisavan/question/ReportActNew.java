/*
 * Requests the paper report as soon as the page is created, and fills in the title, score and
 * accuracy when the response arrives. The unmastered list is then handed to a
 * DetailsOfTheReportFragment in report_container.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.DetailsReport;
import com.prisavan.fragments.DetailsOfTheReportFragment;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 考试报告：按附加项 reportPaperId（及 learnType、unitid、fromClass）从服务器取试卷报告（/question/getReport），
 * 显示得分与正确率，未掌握的知识点交给 DetailsOfTheReportFragment（课程取当前课程）
 * （附加项 isAnalysisMode、month 随调用方传入，本页不用）
 */
public class ReportActNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);
        // uid and sessionid come from the logged-in user; extras that are missing go into the map
        // as null.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(this).getUid());
        map.put("sessionid", App.getUser(this).getSessionid());
        map.put("paperid", getIntent().getStringExtra("reportPaperId"));
        map.put("unitid", getIntent().getStringExtra("unitid"));
        map.put("type", getIntent().getStringExtra("learnType"));
        // The from key is added only when fromClass is present, so otherwise the request omits it.
        if (getIntent().getStringExtra("fromClass") != null) {
            map.put("from", getIntent().getStringExtra("fromClass"));
        }
        map.put("market", App.market);
        // Request code 1 comes back to handleResponse as what, which this page does not check.
        sendRequest(App.baseUrl + "/question/getReport", "【做题】获取试卷报告", map, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int what) {
        // Gson maps the whole response JSON onto DetailsReport.
        DetailsReport report = new Gson().fromJson(response.toString(), DetailsReport.class);
        ((TextView) findViewById(R.id.report_title)).setText(report.getTitle());
        ((TextView) findViewById(R.id.report_score)).setText("得分：" + report.getScore() + "    正确率：" + report.getAccuracy());
        // The second constructor argument is null. commitAllowingStateLoss lets the fragment be
        // placed even if the response arrives after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.report_container, new DetailsOfTheReportFragment(report.getUnMasterList(), null))
                .commitAllowingStateLoss();
    }
}
