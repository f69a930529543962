package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavan.App;
import com.prisavan.bean.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 观看进度上报：页面交来的任务按固定周期运行，任务里调用 report 把视频播放到的秒数记入本地并发给
 * 服务器；页面结束时停止
 */
public class PlayProgressReporter {
    private static final String TAG = "PlayProgressReporter";
    /* 上报周期（毫秒） */
    public static long period = 10 * 1000L;

    private final Context context;
    private TimerTask task;
    private Timer timer;
    private SharedPreferences store;
    private String lastReport;

    public PlayProgressReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTask(TimerTask task) {
        this.task = task;
    }

    public void setTimerTask(TimerTask task) {
        setTask(task);
    }

    /**
     * 本地进度记录（视频id → 秒数），上报失败时进度也不丢
     */
    public void setStore(SharedPreferences store) {
        this.store = store;
    }

    /**
     * 上报观看进度，与上次相同时不重复发送
     *
     * @param kpid     视频（考点）id
     * @param seconds  播放到的秒数
     * @param model    模块类型
     * @param title    视频标题
     * @param courseId 课程id
     */
    public void report(String kpid, String seconds, String model, String title, String courseId) {
        String key = kpid + "|" + seconds;
        if (key.equals(lastReport)) {
            return;
        }
        lastReport = key;
        if (store != null) {
            store.edit().putString(kpid, seconds).apply();
        }
        Account user = App.getUser(context);
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("sessionid", user.getSessionid());
        params.put("courseid", courseId);
        params.put("videoid", kpid);
        params.put("module", model);
        params.put("title", title);
        params.put("progress", seconds);
        HttpUtil.request(context, TAG, App.baseUrl + "/video/addVideoProgress", "【视频】上报观看进度", params,
                response -> FileLogger.logDebug(TAG, response),
                error -> FileLogger.logDebug(TAG, String.valueOf(error)));
    }

    public void reportProgress(String kpid, String seconds, String model, String title, String courseId) {
        report(kpid, seconds, model, title, courseId);
    }

    public boolean isStarted() {
        return timer != null;
    }

    public boolean isRunning() {
        return isStarted();
    }

    /**
     * true 开始按周期运行任务（已运行时不变），false 停止
     */
    public synchronized void start(boolean running) {
        if (!running) {
            stop();
            return;
        }
        if (timer != null || task == null) {
            return;
        }
        final TimerTask pageTask = task;
        timer = new Timer(TAG, true);
        // 页面的任务对象会在停止后再次交来，不能重复调度，所以每次包一层新的任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pageTask.run();
            }
        }, period, period);
    }

    public void setRunning(boolean running) {
        start(running);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void release() {
        stop();
    }

    public void cancel() {
        stop();
    }
}
