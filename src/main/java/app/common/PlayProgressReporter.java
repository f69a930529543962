/*
 * Sends video watch progress on the PageTimer period, 10 seconds by default. The page's task calls
 * report. report skips an exact repeat of the last video and seconds pair, saves the seconds under
 * the video id in the optional SharedPreferences store, and posts the user, session, course,
 * video, module, title and progress to the server. Responses and errors are only logged.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavan.App;
import com.prisavan.bean.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 观看进度上报：页面交来的任务按固定周期运行，任务里调用 report 把视频播放到的秒数记入本地并发给
 * 服务器；页面结束时停止
 */
public class PlayProgressReporter extends PageTimer {
    private static final String TAG = "PlayProgressReporter";
    /* 上报周期（毫秒） */
    public static long period = 10 * 1000L;

    private final Context context;
    private SharedPreferences store;
    private String lastReport;

    public PlayProgressReporter(Context context) {
        super(TAG);
        // The application context is kept, so the reporter does not hold on to the page.
        this.context = context.getApplicationContext();
    }

    @Override
    protected long period() {
        return period;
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
        // The key joins the id and the seconds, for example "42|130". The same pair twice in a row
        // sends nothing, while "42|140" or a different video id is sent.
        String key = kpid + "|" + seconds;
        if (key.equals(lastReport)) {
            return;
        }
        // lastReport is set before the request is made, so the next call with the same pair is
        // skipped even if this send fails.
        lastReport = key;
        if (store != null) {
            // apply writes in the background; without a store, only the network report happens.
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
}
