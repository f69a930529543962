package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.util.Map;

import app.common.ActivityStack;
import app.common.HttpUtil;
import app.common.StatusBarUtil;

/**
 * 所有页面的基类：加载框、提示、对话框、请求与消息分发
 */
public class BaseActivity extends FragmentActivity {
    public static IWXAPI wxApi;
    public static String wxAppId = "";

    protected Context context;
    protected Context mContext;
    /* 请求标记，页面销毁时按它取消请求 */
    protected String tag;
    protected String requestTag;
    protected String requestHandler;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };
    protected Handler baseHandler = handler;

    private ProgressDialog loadingDialog;
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        tag = requestTag = requestHandler = getClass().getSimpleName();
        ActivityStack.pushActivity(this);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeCheck();
    }

    @Override
    protected void onDestroy() {
        HttpUtil.cancel(tag);
        dismissLoading();
        closeDialog();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public void onResumeCheck() {
    }

    public void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    public void refreshLayout() {
    }

    /* 消息依次交给 handleMessage、handleMessage2、handleMessage3 */
    protected void handleMessage(Message msg) {
        handleMessage2(msg);
    }

    protected void handleMessage2(Message msg) {
        handleMessage3(msg);
    }

    protected void handleMessage3(Message msg) {
    }

    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    public void showError() {
        showNetworkError();
    }

    public void showAlertDialog(String title, String msg, String ok, ConfirmDialog.DialogButtonListener okListener,
                                String cancel, ConfirmDialog.DialogButtonListener cancelListener) {
        showDialog(title, msg, ok, okListener, cancel, cancelListener, false);
    }

    public void showConfirmDialog(String title, String msg, String ok, ConfirmDialog.DialogButtonListener okListener,
                                  String cancel, ConfirmDialog.DialogButtonListener cancelListener) {
        showDialog(title, msg, ok, okListener, cancel, cancelListener, true);
    }

    public void showMessageDialog(String msg, ConfirmDialog.DialogButtonListener okListener) {
        showDialog(null, msg, getString(R.string.app_confirm), okListener, null, null, false);
    }

    public void showDialog(String title, String msg, String ok, ConfirmDialog.DialogButtonListener okListener,
                           String cancel, ConfirmDialog.DialogButtonListener cancelListener, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        closeDialog();
        dialog = new ConfirmDialog(this, title, msg, ok, okListener, cancel, cancelListener);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 请求出错时的统一提示，供静态请求方法使用
     */
    public static void handleRequestError(Context ctx) {
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).dismissLoading();
            ((BaseActivity) ctx).showNetworkError();
        }
    }

    /**
     * 发送请求，结果按 what 交给 onResponse
     */
    protected void sendRequest(String url, String desc, Map<String, String> params, int what) {
        showLoading(true);
        HttpUtil.request(this, tag, url, desc, params, response -> {
            dismissLoading();
            try {
                onResponse(response, what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showNetworkError();
        });
    }

    protected void onResponse(String response, int what) throws Exception {
        JSONObject json = new JSONObject(response);
        if (json.optInt("errcode") == 0) {
            onResponse(json, what);
        } else {
            showToast(json.optString("errmsg"));
        }
    }

    protected void onResponse(JSONObject response, int what) {
    }
}
