/*
 * Login screen. Opening it marks the user as logged out. On the login tap it saves the trimmed
 * phone, the password and login_state true, and removes sessionid so the splash must log in with
 * the saved account. It then closes all activities and starts the splash screen again.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 登录页：手机号与密码存为启动页自动登录的账号，再由启动页登录（成功进首页，密码错误提示后回到本页）。
 * 停在本页的用户未登录，离线启动时不进离线模式。
 */
public class ChooseLoginModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_login_mode);
        // login_state false is what makes an offline start skip offline mode while the user is on
        // this screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("login_state", false).apply();
        EditText phone = findViewById(R.id.login_phone_et);
        EditText password = findViewById(R.id.login_pwd_et);
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            // 没有会话时启动页用保存的账号密码登录
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("login_state", true)
                    .putString("account_user", phone.getText().toString().trim())
                    .putString("account_pwd", password.getText().toString())
                    .remove("sessionid")
                    .commit();
            // 启动页从头进入 App，之前打开的页面（如首页）都关闭
            App.finishAllActivities();
            startActivity(new Intent(context, SplashActivity.class));
        });
    }
}
