/*
 * Click handler for the high-definition choice in the definition dialog. Each click goes first to
 * GrowingIO's VdsAgent and then to SetUpActivity.onHdDefinitionClick, together with the dialog
 * this listener was built for.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 清晰度对话框中"高清"的点击：上报后交给 SetUpActivity 保存清晰度并关闭对话框
 */
final class HdDefinitionListener implements View.OnClickListener {

    private final SetUpActivity activity;
    private final Dialog dialog;

    HdDefinitionListener(SetUpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.onHdDefinitionClick(dialog, view);
    }
}
