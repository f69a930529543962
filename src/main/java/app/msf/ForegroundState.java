package app.msf;

import android.app.ActivityManager;

final class ForegroundState {

    /**
     * True when the system no longer ranks this process as foreground, as after its last activity
     * left the screen.
     */
    static boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with this process's current ranking.
        ActivityManager.getMyMemoryState(info);
        // Every rank other than foreground counts as background, including visible.
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
