/*
 * SMS-code login screen, which here only sets its title. Its static helpers build agreement and
 * privacy URLs from App.serverUrl and ask the system to open them with a view intent.
 */
package com.prisavan.loginandregister;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 短信验证码登录；也提供打开服务协议、隐私政策页面的方法
 */
public class ShortMessageLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_plain);
        ((TextView) findViewById(R.id.account_plain_title)).setText("短信登录");
    }

    /**
     * 打开服务协议页面
     */
    public static void openServiceAgreement(Context context) {
        openPage(context, App.serverUrl + "/agreement/service.html");
    }

    /**
     * 打开隐私政策页面
     */
    public static void openPrivacyPolicy(Context context) {
        openPage(context, App.serverUrl + "/agreement/privacy.html");
    }

    /**
     * If no installed app can handle the URL, the exception is logged and nothing opens; the
     * caller sees no error.
     */
    private static void openPage(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
