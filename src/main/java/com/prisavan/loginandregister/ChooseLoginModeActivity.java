package com.prisavan.loginandregister;

import android.os.Bundle;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 登录方式选择页
 */
public class ChooseLoginModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_login_mode);
    }
}
