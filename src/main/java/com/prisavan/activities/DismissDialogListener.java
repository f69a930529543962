/*
 * Cancel-button click listener for a dialog: it reports the click to VdsAgent first, then passes
 * the dialog and clicked view to SetUpActivity.dismissDialog.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 对话框取消按钮的点击：上报后关闭对话框
 */
final class DismissDialogListener implements View.OnClickListener {

    private final Dialog dialog;

    DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        SetUpActivity.dismissDialog(dialog, view);
    }
}
