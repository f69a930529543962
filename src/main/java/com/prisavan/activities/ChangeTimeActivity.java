/*
 * Shows the plain catalogue layout titled 修改考期; it reads no extras, sends no request and sets no
 * listeners.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 修改考期（附加项 courseId）
 */
public class ChangeTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_catalogue_plain);
        ((TextView) findViewById(R.id.plain_title_tv)).setText("修改考期");
    }
}
