/*
 * Ends the app by killing its own process at once, so no lifecycle callbacks run afterwards.
 */
package app.common;

/**
 * 结束进程
 */
public class AppExitHelper {

    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
