package app.common;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学习心跳：页面交来的任务按固定周期运行，任务里调用 sendHeartbeat 向服务器报告正在学习的视频；
 * 页面结束时停止
 */
public class StudyHeartbeat {
    private static final String TAG = "StudyHeartbeat";
    /* 心跳周期（毫秒） */
    public static long period = 30 * 1000L;

    private final Context context;
    private TimerTask task;
    private Timer timer;

    public StudyHeartbeat(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTask(TimerTask task) {
        this.task = task;
    }

    public void setTimerTask(TimerTask task) {
        setTask(task);
    }

    /**
     * 报告一次心跳
     *
     * @param kpid  视频（考点）id
     * @param model 模块类型
     */
    public void sendHeartbeat(String kpid, String model) {
        Account user = App.getUser(context);
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("sessionid", user.getSessionid());
        params.put("videoid", kpid);
        params.put("module", model);
        HttpUtil.request(context, TAG, App.baseUrl + "/study/heartbeat", "【学习】心跳", params,
                response -> FileLogger.logDebug(TAG, response),
                error -> FileLogger.logDebug(TAG, String.valueOf(error)));
    }

    public void report(String kpid, String model) {
        sendHeartbeat(kpid, model);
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
