/*
 * Two-button confirmation dialog built entirely in its constructor. Each button dismisses the
 * dialog, then calls its listener with BUTTON_OK or BUTTON_CANCEL.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 标题、内容与确定/取消两个按钮的对话框；按钮文字为 null 时不显示该按钮
 */
public class ConfirmDialog extends Dialog {

    /**
     * which is BUTTON_OK or BUTTON_CANCEL, and view is the tapped button.
     */
    public interface DialogButtonListener {
        void onClick(int which, View view);
    }

    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 0;

    public ConfirmDialog(Context context, String title, String msg, String ok, DialogButtonListener okListener,
                         String cancel, DialogButtonListener cancelListener) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        // The title hides when null or empty, but a button hides only when its text is null, so an
        // empty string still shows a blank button.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(msg);
        setButton(R.id.dialog_ok, ok, okListener, BUTTON_OK);
        setButton(R.id.dialog_cancel, cancel, cancelListener, BUTTON_CANCEL);
    }

    private void setButton(int id, String text, DialogButtonListener listener, int which) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            // Dismisses first; a null listener makes the button simply close the dialog.
            dismiss();
            if (listener != null) {
                listener.onClick(which, v);
            }
        });
    }
}
