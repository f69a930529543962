/*
 * Builds a toast whose content is the custom_toast layout with the given text set in its toast_tv
 * view, centred on screen with no offset; makeText returns it without showing it.
 */
package com.prisavan.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;

/**
 * 居中显示的圆角提示
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        // The toast gets the application context, while the layout is inflated with the caller's
        // own context.
        CustomToast toast = new CustomToast(context.getApplicationContext());
        View view = View.inflate(context, R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_tv)).setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }
}
