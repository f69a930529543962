package com.prisavan.question;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 考试报告（附加项 learnType、unitid、isAnalysisMode、reportPaperId、month、fromClass）
 */
public class ReportActNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_catalogue_plain);
        ((TextView) findViewById(R.id.plain_title_tv)).setText("考试报告");
    }
}
