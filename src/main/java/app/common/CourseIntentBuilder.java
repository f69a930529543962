/*
 * Collects extras into one Intent across chained calls, then start picks the activity and launches
 * it. A given target class is used as is; otherwise the module number set by setModuleInfo decides
 * the page and is also sent as type. An extra written later with the same key replaces the earlier
 * one, so setModuleInfo and the put methods can override the constructor's values.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.SelectUnitActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * 组装并打开课程相关页面的 Intent。目标页为 null 时按模块选择：
 * 月度考试（46）、模拟试题（5）进单元列表 SelectUnitActivity，其他试题模块进 PreexamQuestionsActivity。
 * 总带上 courseId、banxing、categoryName；setModuleInfo 后再带 module、title 与 type（模块号）
 */
public class CourseIntentBuilder {
    private final Context context;
    private final Class<?> target;
    private final Intent intent = new Intent();
    private String module;

    public CourseIntentBuilder(Context context, String banxing, String courseId, String categoryName, Class<?> target) {
        this.context = context;
        this.target = target;
        intent.putExtra("banxing", banxing);
        intent.putExtra("courseId", courseId);
        intent.putExtra("categoryName", categoryName);
    }

    public CourseIntentBuilder setModuleInfo(String module, String title, String banxing) {
        this.module = module;
        intent.putExtra("module", module);
        intent.putExtra("title", title);
        // A null banxing keeps the value from the constructor.
        if (banxing != null) {
            intent.putExtra("banxing", banxing);
        }
        return this;
    }

    public CourseIntentBuilder putStringExtras(Map<String, String> extras) {
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return this;
    }

    public CourseIntentBuilder putIntExtras(Map<String, Integer> extras) {
        for (Map.Entry<String, Integer> e : extras.entrySet()) {
            // Values are unboxed, so each one must be non-null.
            intent.putExtra(e.getKey(), e.getValue().intValue());
        }
        return this;
    }

    public CourseIntentBuilder putSerializableExtras(Map<String, Serializable> extras) {
        for (Map.Entry<String, Serializable> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return this;
    }

    public void start() {
        Class<?> cls = target;
        if (cls == null) {
            int type = moduleType();
            // type is only added when the page is chosen here; with an explicit target it is not
            // sent.
            intent.putExtra("type", type);
            cls = (type == 46 || type == 5) ? SelectUnitActivity.class : PreexamQuestionsActivity.class;
        }
        intent.setClass(context, cls);
        // Starting an activity from a non-Activity context needs a new task, so the flag is added
        // only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 模块号即试题类型；不是数字时按考前押题（6）
     */
    private int moduleType() {
        // Without setModuleInfo, module is null and the result is 6, so start opens
        // PreexamQuestionsActivity; "46" gives 46, while "-5" is not digits only and also gives 6.
        if (!TextUtils.isEmpty(module) && TextUtils.isDigitsOnly(module)) {
            return Integer.parseInt(module);
        }
        return 6;
    }
}
