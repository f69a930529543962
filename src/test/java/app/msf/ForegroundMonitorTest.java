/*
 * Drives ForegroundMonitor through a real activity lifecycle under Robolectric. setImportance
 * fakes the importance that ActivityManager reports for this process. afterTwoSeconds advances the
 * main looper past the check delay and collects the lines logged under "Foreground" or "c_2". A
 * pause followed by a resume logs nothing. A pause alone logs the false result. A pause with stop
 * while the process is cached logs the true result and then the background line.
 */
package app.msf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.tencent.qalsdk.sdk.v_2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {
    /** The system's view of this process, which changes as its activities come and go. */
    private static void setImportance(int importance) {
        // The only process entry carries this process's pid, so a lookup by pid finds the chosen
        // importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Runs the main looper past the 2 s delay and returns what the check logged meanwhile. */
    private static List<String> afterTwoSeconds() {
        // Logs are cleared first, so only lines from this two-second window are returned.
        ShadowLog.clear();
        // 2100 ms passes the 2000 ms delay with a margin, so the delayed check has run before the
        // logs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Foreground") || item.tag.equals("c_2")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** App.onCreate registers the monitor once per process: start each run from none. */
    @Before
    public void forgetEarlierRegistration() throws Exception {
        // The static instance is reached by reflection. The earlier callbacks are unregistered and
        // the field is nulled, so register below adds the only live monitor.
        java.lang.reflect.Field instance = ForegroundMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks((ForegroundMonitor) instance.get(null));
        instance.set(null, null);
    }

    @Test
    public void tellsTheBackgroundTwoSecondsAfterTheLastPause() {
        ForegroundMonitor.register(RuntimeEnvironment.getApplication());
        v_2.a().b = true;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // The resume comes before the looper advances, so the pending check is expected to log
        // nothing.
        activity.pause().resume();
        assertEquals(Collections.emptyList(), afterTwoSeconds());

        // The activity stays paused and the importance is foreground, so only the false line is
        // expected.
        activity.pause();
        assertEquals(Collections.singletonList("onActivityPaused false"), afterTwoSeconds());

        activity.resume().pause().stop();
        // Importance is set after the lifecycle calls but before the looper advances, so the
        // delayed check reads it as cached.
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(Arrays.asList("onActivityPaused true", "app in background"), afterTwoSeconds());
    }
}
