/*
 * Runs two seconds after an activity pause. If ForegroundState still reports the background and
 * v_2.a().b is set, it calls c_2.a().h().
 */
package app.msf;

import com.tencent.qalsdk.util.QLog;

final class ForegroundCheckTask implements Runnable {

    ForegroundCheckTask(final ForegroundMonitor foregroundMonitor) {
    }

    @Override
    public final void run() {
        QLog.d("Foreground", 4, "onActivityPaused " + ForegroundState.isBackground());
        //如果切后台
        if (ForegroundState.isBackground()) {
            if (com.tencent.qalsdk.sdk.v_2.a().b) {
                com.tencent.qalsdk.sdk.c_2.a().h();
            }
        }
    }
}
