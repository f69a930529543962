/*
 * Screen that inflates the shared act_account_plain layout and sets only its title text. It reads
 * no intent extras and sends no request.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 邀请好友购买（附加项 commdityid、cumulativePrice、zekou）
 */
public class InvitationFriend extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_plain);
        ((TextView) findViewById(R.id.account_plain_title)).setText("邀请好友购买");
    }
}
