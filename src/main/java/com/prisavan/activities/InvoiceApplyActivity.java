/*
 * Screen that inflates the shared act_account_plain layout and sets only its title; it reads no
 * extras and sends no request.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 发票申请
 */
public class InvoiceApplyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_plain);
        ((TextView) findViewById(R.id.account_plain_title)).setText("发票申请");
    }
}
