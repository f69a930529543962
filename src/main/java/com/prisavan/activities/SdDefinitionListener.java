/*
 * Click handler for the standard-definition choice in the definition dialog. Each click goes first
 * to GrowingIO's VdsAgent and then to SetUpActivity.onSdDefinitionClick, together with the dialog
 * this listener was built for.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 清晰度对话框中"标清"的点击：上报后交给 SetUpActivity 保存清晰度并关闭对话框
 */
final class SdDefinitionListener implements View.OnClickListener {

    private final SetUpActivity activity;
    private final Dialog dialog;

    SdDefinitionListener(SetUpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.onSdDefinitionClick(dialog, view);
    }
}
