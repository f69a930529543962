/*
 * Keeps app settings and one-time flags in the private "app_settings" SharedPreferences. It is a
 * single eagerly created instance, and every method opens the preferences again from the given
 * Context. Each write uses apply, which updates the in-memory values at once and writes to disk in
 * the background.
 */
package manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisavan.bean.JumpParam;

/**
 * 应用设置与一次性标记，存于 app_settings
 */
public class AppSettingsManager {
    private static final AppSettingsManager instance = new AppSettingsManager();

    public static AppSettingsManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** 保存推送要打开的页面 */
    public void saveJumpParam(Context context, JumpParam jumpParam) {
        // The JumpParam is stored as Gson JSON so that getJumpParam can rebuild the object.
        prefs(context).edit().putString("jump_param", new Gson().toJson(jumpParam)).apply();
    }

    /** 取出并清除待打开的页面，没有时为 null */
    public JumpParam getJumpParam(Context context) {
        String json = prefs(context).getString("jump_param", null);
        // This is a take-once read: the key is removed as soon as it is read, so a second call
        // returns null until saveJumpParam runs again.
        prefs(context).edit().remove("jump_param").apply();
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, JumpParam.class);
    }

    public void onPushInApp(Context context) {
        prefs(context).edit().putString("push_type", "in_app").apply();
    }

    public void onMiniProgramPush(Context context) {
        prefs(context).edit().putString("push_type", "mini_program").apply();
    }

    public void onAppExit(Context context) {
        // On exit, the pending jump and the push type are cleared so they don't carry over to the
        // next launch.
        prefs(context).edit().remove("jump_param").remove("push_type").apply();
    }

    /** 通知引导：关闭后不再显示 */
    public void onNoticeDialogClosed(Context context) {
        prefs(context).edit().putBoolean("notice_guide_closed", true).apply();
    }

    public int getNoticeGuideType(Context context) {
        // Returns 1 after the guide has been closed, and 2 before that.
        return prefs(context).getBoolean("notice_guide_closed", false) ? 1 : 2;
    }

    /** 每个引导位置只显示一次 */
    public boolean canShowNoticeGuide(Context context, int position) {
        // Checking and marking happen in the same call. The first call for a position, such as key
        // "notice_guide_shown_3", returns true, and every later call returns false.
        String key = "notice_guide_shown_" + position;
        if (prefs(context).getBoolean(key, false)) {
            return false;
        }
        prefs(context).edit().putBoolean(key, true).apply();
        return true;
    }

    public boolean isNoticeUploadRequired(Context context) {
        // Stays true until setNoticeUploaded is called.
        return !prefs(context).getBoolean("notice_uploaded", false);
    }

    public void setNoticeUploaded(Context context) {
        prefs(context).edit().putBoolean("notice_uploaded", true).apply();
    }

    /** 视频清晰度 ld / sd / hd */
    public String getDefinition(Context context) {
        // Returns "sd" until a definition has been saved.
        return prefs(context).getString("definition", "sd");
    }

    public void setDefinition(Context context, String definition) {
        prefs(context).edit().putString("definition", definition).apply();
    }

    public void saveUnionId(Context context, String unionId) {
        prefs(context).edit().putString("unionid", unionId).apply();
    }

    public void saveLastVideo(Context context, String title, String courseId, String kpId) {
        // All three keys go into one edit, so they are saved together.
        prefs(context).edit().putString("last_video_title", title).putString("last_video_course", courseId)
                .putString("last_video_kp", kpId).apply();
    }
}
