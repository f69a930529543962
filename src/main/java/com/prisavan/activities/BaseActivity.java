/*
 * Base for the app's screens. On create it adds the Activity to ActivityStack, takes the class's
 * simple name as the request tag and colours the status bar. On destroy it cancels that tag's
 * requests, closes its dialogs and leaves the stack. It reuses one loading dialog and one confirm
 * dialog. It offers two request paths over HttpUtil: sendRequest splits JSON replies by errcode
 * into handleResponse or onRequestError, while requestDataWithFlags passes every JSON reply to
 * onRequestSuccess and sorts other failures into onServerError or onRequestFailed.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.util.Map;

import app.common.ActivityStack;
import app.common.HttpUtil;
import app.common.NetworkChecker;
import app.common.StatusBarUtil;

/**
 * 所有页面的基类：加载框、提示、对话框、请求与消息分发
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Created and registered once in App.onCreate and shared by every screen.
     */
    public static IWXAPI wxApi;
    public static String wxAppId = "";
    /* 微信开放平台 AppSecret（本构建为空） */
    public static String appSecret = "";
    /* 微信授权登录：WXEntryActivity 收到的 code，及是否在等待授权回调 */
    public static String authCode = "";
    public static boolean wxLoginPending;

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
    /**
     * The same object as handler, not a second Handler; messages sent through either reach the
     * same chain.
     */
    protected Handler baseHandler = handler;

    private ProgressDialog loadingDialog;
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        // All instances of one class share this tag, and onDestroy cancels requests by it.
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
        // Mirrors pushActivity in onCreate, so ActivityStack lists only screens not yet destroyed.
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public void onResumeCheck() {
    }

    public void initStatusBar() {
        setupStatusBar();
    }

    public void setupStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    public void refreshLayout() {
    }

    /* 消息依次交给 handleMessage、handleMessage2、handleMessage3 */
    protected void handleMessage(Message msg) {
        // Subclasses override the level they need; an override that does not pass the message on
        // stops the levels below it.
        handleMessage2(msg);
    }

    protected void handleMessage2(Message msg) {
        handleMessage3(msg);
    }

    protected void handleMessage3(Message msg) {
    }

    public void showLoading(boolean cancelable) {
        // Skipped once the Activity is finishing, so no dialog window is attached to a screen on
        // its way out.
        if (isFinishing()) {
            return;
        }
        // Created on first use and reused; the message is only set here, so text given by
        // showProgress stays for later calls.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void setLoading(boolean cancelable) {
        showLoading(cancelable);
    }

    /**
     * 显示带文字的加载框，如 "生成订单中……"
     */
    public void showProgress(String msg) {
        showLoading(true);
        // When the Activity is finishing, showLoading returns early and the dialog may still be
        // null.
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

    public void showShortToast(String msg) {
        showToast(msg);
    }

    /**
     * 下拉刷新，子类按需覆盖
     */
    public void onRefresh() {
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
        // Any earlier dialog is dismissed first; only the latest is kept, so closeDialog and
        // onDestroy can reach it.
        closeDialog();
        // title, cancel and both listeners may be null, as showMessageDialog passes.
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
        // Only a BaseActivity is handled; any other Context, or null, is ignored.
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).dismissLoading();
            ((BaseActivity) ctx).showNetworkError();
        }
    }

    /**
     * 发送请求，结果按 what 交给 onResponse
     */
    protected void sendRequest(String url, String desc, Map<String, String> params, int what) {
        // The loading dialog here is always cancelable.
        showLoading(true);
        HttpUtil.request(this, tag, url, desc, params, response -> {
            dismissLoading();
            // An empty or whitespace-only body goes to onNoContent instead of the JSON parser.
            if (response == null || response.trim().isEmpty()) {
                onNoContent(what);
                return;
            }
            // Any exception from parsing or from a subclass handler is printed and dropped; no
            // toast is shown and onRequestFinished is not called.
            try {
                onResponse(response, what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showNetworkError();
            // onRequestFinished is only reached on this error path, not after a reply.
            onRequestFinished(what);
        });
    }

    protected void onResponse(String response, int what) throws Exception {
        JSONObject json = new JSONObject(response);
        // A missing errcode reads as 0 and counts as success; for example
        // {"errcode":3,"errmsg":"x"} goes to onRequestError with 3 and x.
        if (json.optInt("errcode") == 0) {
            onResponse(json, what);
        } else {
            onRequestError(what, json.optInt("errcode"), json.optString("errmsg"));
        }
    }

    protected void onResponse(JSONObject response, int what) {
        handleResponse(response, what);
    }

    /**
     * sendRequest 成功（errcode 为 0）的响应
     */
    protected void handleResponse(JSONObject response, int what) {
    }

    /**
     * sendRequest 的 errcode 非 0 时调用，默认提示 errmsg
     */
    protected void onRequestError(int what, int errcode, String errmsg) {
        // A missing errmsg arrives as an empty string and is still passed to showToast.
        showToast(errmsg);
    }

    /**
     * sendRequest 没有得到应答（网络错误）时，提示之后调用
     */
    protected void onRequestFinished(int what) {
    }

    /**
     * 标题加文字列表的页面（act_plain_list），返回列表的 adapter
     */
    protected ArrayAdapter<String> showPlainList(String title) {
        // Replaces the whole content view, so it stands in for setContentView.
        setContentView(R.layout.act_plain_list);
        ((TextView) findViewById(R.id.plain_list_title)).setText(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.plain_list)).setAdapter(adapter);
        return adapter;
    }

    /**
     * 网络不通时提示网络错误
     */
    public void showNetError() {
        // Only acts when NetworkChecker reports no connection; otherwise it shows nothing.
        if (!NetworkChecker.isConnected(this)) {
            showNetworkError();
        }
    }

    /**
     * 标题栏返回
     */
    public void onBackClick() {
        finish();
    }

    /**
     * sendRequest 的响应为空时调用
     */
    protected void onNoContent(int what) {
        showToast(R.string.unknown_error);
    }

    /**
     * 需要先报名/购买的提示
     */
    public void showNeedBuyDialog(String message) {
        // Only a confirm button and no cancel; the dialog cannot be dismissed with back.
        showMessageDialog(message, null);
    }

    /**
     * 发送请求（显示加载框）：JSON 响应不论 errcode 都交给 onRequestSuccess（errcode 非 0 时先提示 errmsg），
     * 非 JSON 或 HTTP 错误交给 onServerError，网络不通交给 onRequestFailed
     */
    protected void requestData(String url, String desc, Map<String, String> params, int what) {
        // Shows the loading dialog and keeps error toasts on.
        requestDataWithFlags(url, desc, params, what, false, false);
    }

    /**
     * @param noLoading 不显示加载框
     * @param silent    出错时不提示
     */
    protected void requestDataWithFlags(String url, String desc, Map<String, String> params, int what,
                                        boolean noLoading, boolean silent) {
        if (!noLoading) {
            showLoading(true);
        }
        // Unlike sendRequest, every parsed JSON reply reaches onRequestSuccess, so subclasses must
        // check errcode themselves.
        HttpUtil.request(this, tag, url, desc, params, response -> {
            dismissLoading();
            JSONObject json;
            try {
                // Null, empty or non-object text throws here, so all of those go to onServerError.
                json = new JSONObject(response);
            } catch (Exception e) {
                if (!silent) {
                    showToast(R.string.unknown_error);
                }
                onServerError(what);
                return;
            }
            // A toast needs both a non-zero errcode and a non-empty errmsg; without them there is
            // no toast, but onRequestSuccess still runs.
            if (!silent && json.optInt("errcode") != 0 && json.optString("errmsg").length() > 0) {
                showToast(json.optString("errmsg"));
            }
            onRequestSuccess(json, what);
        }, error -> {
            dismissLoading();
            // A networkResponse means the server answered with an error status, which is treated
            // like unparseable content; without one no answer arrived at all.
            if (error.networkResponse != null) {
                if (!silent) {
                    showToast(R.string.unknown_error);
                }
                onServerError(what);
            } else {
                if (!silent) {
                    showNetworkError();
                }
                onRequestFailed(what);
            }
        });
    }

    /**
     * These three hooks do nothing by default; subclasses override the ones their requests need.
     */
    protected void onRequestSuccess(JSONObject json, int what) {
    }

    protected void onServerError(int what) {
    }

    protected void onRequestFailed(int what) {
    }
}
