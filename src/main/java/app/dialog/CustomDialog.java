/*
 * Shows a dialog with the given style whose content is the given view, sized to the given width
 * and height in pixels.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以给定视图为内容的对话框；宽高为 0 时包裹内容
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        // The content view is set before the window attributes are changed.
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Any width of 0 or less becomes WRAP_CONTENT, including the negative MATCH_PARENT
            // constant; 600 stays 600 pixels. Height follows the same rule.
            params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
