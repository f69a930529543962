/*
 * Sends a study heartbeat on the PageTimer period, 30 seconds by default. The page's task calls
 * sendHeartbeat, which posts the user, session, video id and module. Unlike the progress reporter,
 * every call is sent with no repeat check. Responses and errors are only logged.
 */
package app.common;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 学习心跳：页面交来的任务按固定周期运行，任务里调用 sendHeartbeat 向服务器报告正在学习的视频；
 * 页面结束时停止
 */
public class StudyHeartbeat extends PageTimer {
    private static final String TAG = "StudyHeartbeat";
    /* 心跳周期（毫秒） */
    public static long period = 30 * 1000L;

    private final Context context;

    public StudyHeartbeat(Context context) {
        super(TAG);
        // The application context is kept, so the heartbeat does not hold on to the page.
        this.context = context.getApplicationContext();
    }

    @Override
    protected long period() {
        return period;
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
}
