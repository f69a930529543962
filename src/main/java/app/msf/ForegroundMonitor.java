/*
 * Watches activity lifecycle callbacks and debounces pauses to detect the app moving to the
 * background. Each pause schedules a ForegroundCheckTask two seconds later. A resume or a newer
 * pause cancels the pending task, so the check runs only if no activity resumes in that window.
 * The handler and pendingCheck are shared by both callbacks.
 */
package app.msf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * 监听app 前后台
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    protected static final String TAG = ForegroundMonitor.class.getSimpleName();

    /**
     * Created and registered on the first register call only. Later calls return without
     * registering again.
     */
    private static ForegroundMonitor instance;

    private Handler handler;
    private Runnable pendingCheck;


    /**
     * register activity lifecyle callbacks
     *
     * @param context context of application
     */
    public static void register(Context context) {
        // The context is cast directly, so it must be the Application object itself.
        if (instance == null) {
            instance = new ForegroundMonitor();
            ((Application) context).registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * private construct method
     */
    private ForegroundMonitor() {
        // new Handler() binds to the calling thread's Looper, so register must be called on a
        // thread that has one.
        handler = new Handler();
    }


    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityCreated(Activity, Bundle)
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityStarted(Activity)
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityResumed(Activity)
     */
    @Override
    public void onActivityResumed(Activity activity) {

        // For example, A pauses at 0 s and B resumes at 0.3 s, so the check scheduled for 2 s is
        // cancelled and never runs.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityPaused(Activity)
     */
    @Override
    public void onActivityPaused(Activity activity) {

        // Cancelling first keeps at most one check pending, timed from the latest pause.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        // The delay is 2000 ms, and pendingCheck keeps the task so later callbacks can cancel it.
        handler.postDelayed(pendingCheck = new ForegroundCheckTask(this), 1000 * 2);
    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityStopped(Activity)
     */
    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(Activity,
     * Bundle)
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * @see Application.ActivityLifecycleCallbacks#onActivityDestroyed(Activity)
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
