/*
 * Sets the status bar color and switches the status bar text between dark and light; the alias
 * methods all forward to setStatusBarColor or setLightStatusBar.
 */
package app.common;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与文字深浅
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * 浅色状态栏、深色文字；系统不支持时返回 false
     */
    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        // The light status bar flag exists from API 23; on older systems nothing changes and false
        // is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit changes, and other visibility flags on the decor view are
        // kept; dark=true sets the bit so the icons are drawn dark.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        // The background is paired with the text: white behind dark text, black behind light text.
        setStatusBarColor(activity, dark ? 0xFFFFFFFF : 0xFF000000);
        return true;
    }

    public static boolean setDarkMode(Activity activity, boolean dark) {
        return setLightStatusBar(activity, dark);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        return setLightStatusBar(activity, dark);
    }

    public static boolean setStatusBarDarkText(Activity activity, boolean dark) {
        return setLightStatusBar(activity, dark);
    }
}
