/*
 * Base fragment that routes HTTP results through overridable hooks and forwards Handler messages
 * to handleUiMessage on the main thread. Loading and message dialogs are delegated to a
 * BaseActivity host. request is the single place that calls HttpUtil, and every send/post variant
 * funnels into it. Requests carry the class's simple name as tag so onDestroy can cancel by it
 * while clearing the Handler queue. flags reach handleTaggedResponse through a field set just
 * before dispatch.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;

import org.json.JSONObject;

import java.util.Map;

import app.common.HttpUtil;
import app.common.LoginNavigator;

/**
 * 所有页面片段的基类：请求与结果分发、消息、提示
 * <p>
 * 请求结果依次经过 onResponse → handleResponse → 成功时 parseResponse → handleJsonResponse →
 * handleTaggedResponse，失败时 handleRequestError → onRequestError；网络错误走 onRequestFailed 与
 * handleError。子类覆盖其中需要的一环。
 */
public class BaseFragmentNew extends Fragment {
    protected Context context;
    protected Context mContext;
    protected View rootView;
    /**
     * Evaluated at construction from the runtime class, so subclasses get their own name, and all
     * instances of one class share this value.
     */
    protected String tag = getClass().getSimpleName();
    protected String logTag = tag;
    /* 当前响应的请求所带的 flags */
    private Object flags;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread posts;
     * onDestroy removes pending messages.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragmentNew.this.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the value from onAttach; context and mContext always hold the same reference.
        context = mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        // Cancels this class's tagged requests and drops queued messages before calling super.
        HttpUtil.cancel(tag);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void handleMessage(Message msg) {
        handleUiMessage(msg);
    }

    /**
     * 界面消息，子类按需覆盖
     */
    protected void handleUiMessage(Message msg) {
    }

    public void closeDialog() {
        // Only BaseActivity hosts show dialogs; with any other host this and the loading helpers
        // do nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeDialog();
        }
    }

    public void showLoading(boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(cancelable);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showToast(String msg) {
        // Before onAttach, context is null and the toast is silently dropped.
        if (context != null) {
            CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (context != null) {
            showToast(context.getString(resId));
        }
    }

    public void toastRes(int resId) {
        showToast(resId);
    }

    public void toast(String msg) {
        showToast(msg);
    }

    public void showToastById(int resId) {
        showToast(resId);
    }

    public void showHint(String msg) {
        showToast(msg);
    }

    /**
     * 登录已失效（errcode 40051）：清掉本地登录状态并去登录
     */
    public void onSessionExpired(String sessionid) {
        if (context == null) {
            return;
        }
        // The toast is shown first, then login state is cleared and the login screen opened.
        showToast(R.string.session_expired);
        App.clearLoginState();
        LoginNavigator.toLogin(context);
    }

    /**
     * 用提示对话框显示一条消息
     */
    public void showMessage(int resId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showMessageDialog(getString(resId), null);
        }
    }

    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    /**
     * @param showLoading 请求时显示加载框
     * @param flags       原样交给 handleTaggedResponse
     */
    protected void request(String url, String desc, Map<String, ?> params, int what, boolean showLoading, Object flags) {
        // With no context the call returns at once, so no callback runs, including
        // onRequestFinished.
        if (context == null) {
            return;
        }
        if (showLoading) {
            showLoading(true);
        }
        HttpUtil.request(context, tag, url, desc, params, response -> {
            // Runs even when showLoading was false. A JSON parse or hook exception is printed and
            // swallowed, and onRequestFinished still runs afterwards.
            dismissLoading();
            try {
                onResponse(new JSONObject(response), what, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onRequestFinished(what);
        }, error -> {
            // On failure, onRequestFailed runs first (network toast, then onLoadError →
            // onRequestError), then handleError, then onRequestFinished.
            dismissLoading();
            onRequestFailed(what);
            try {
                handleError(url, what);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onRequestFinished(what);
        });
    }

    /**
     * sendRequest and postRequest are identical: the loading dialog is shown and no flags are
     * passed.
     */
    protected void sendRequest(String url, String desc, Map<String, ?> params, int what) {
        request(url, desc, params, what, true, null);
    }

    protected void postRequest(String url, String desc, Map<String, ?> params, int what) {
        request(url, desc, params, what, true, null);
    }

    protected void postRequestWithOptions(String url, String desc, Map<String, ?> params, int what,
                                          boolean showLoading, Object flags) {
        request(url, desc, params, what, showLoading, flags);
    }

    /**
     * Same as postRequestWithOptions with the last two parameters swapped.
     */
    protected void sendRequestWithFlags(String url, String desc, Map<String, ?> params, int what,
                                        Object flags, boolean showLoading) {
        request(url, desc, params, what, showLoading, flags);
    }

    private void onResponse(JSONObject json, int what, Object flags) {
        // Stored before dispatch so handleJsonResponse can pass it on; it keeps the last
        // response's flags until the next one replaces it.
        this.flags = flags;
        onResponse(json, what);
    }

    protected void onResponse(JSONObject json, int what) {
        try {
            handleResponse(json, what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleResponse(JSONObject json, int what) throws Exception {
        // optInt returns 0 for a missing or non-numeric errcode, so such a response counts as
        // success. For example, {"errcode":40051,"errmsg":"x"} goes to handleRequestError with
        // 40051 and "x".
        int errcode = json.optInt("errcode");
        if (errcode == 0) {
            parseResponse(json, what);
        } else {
            handleRequestError(what, errcode, json.optString("errmsg"));
        }
    }

    protected void parseResponse(JSONObject json, int what) throws Exception {
        handleJsonResponse(json, what);
    }

    protected void handleJsonResponse(JSONObject json, int what) throws Exception {
        handleTaggedResponse(json, what, flags);
    }

    protected void handleTaggedResponse(JSONObject json, int what, Object flags) throws Exception {
    }

    protected void handleRequestError(int what, int errcode, String errmsg) {
        // optString gives "" for a missing errmsg, so an empty toast is shown in that case.
        showToast(errmsg);
        onRequestError(what);
    }

    protected void onRequestError(int what) {
    }

    protected void onRequestFailed(int what) {
        showNetworkError();
        onLoadError(what);
    }

    /**
     * 网络请求失败（无响应）时调用，默认同 onRequestError
     */
    protected void onLoadError(int what) {
        // Makes a failed connection look the same as an error response to subclasses that override
        // only onRequestError.
        onRequestError(what);
    }

    protected void handleError(String url, int what) throws Exception {
    }

    protected void onRequestFinished(int what) {
    }
}
