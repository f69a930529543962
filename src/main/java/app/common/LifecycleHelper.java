/*
 * Keeps the screen on while a page is in the foreground: resume adds the keep-screen-on window
 * flag, and release clears it and drops the activity.
 */
package app.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 播放页的生命周期助手：页面在前台时保持屏幕常亮，释放后恢复
 */
public class LifecycleHelper {
    private Activity activity;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void release() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Once the reference is dropped, later resume and release calls do nothing.
            activity = null;
        }
    }
}
