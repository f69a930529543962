/*
 * Maps a module type string to a page and starts that page from the main activity, passing the
 * numeric type and, when a course is chosen, its id. The caller builds it with the module, title
 * and activity, then calls jump. Modules with no matching case start nothing, although they are
 * still logged.
 */
package app.common;

import android.content.Intent;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.SelectUnitActivity;

/**
 * 按模块类型打开对应页面：5 模拟考试、17 章节练习、46 每月一测 → 选卷页；6、293 考前押题 → 押题页；
 * 没有对应页面的模块不处理
 */
public class ModuleJumper {
    private final String module;
    private final String title;
    private final MainActivity mainActivity;

    public ModuleJumper(String module, String title, MainActivity mainActivity) {
        this.module = module;
        this.title = title;
        this.mainActivity = mainActivity;
    }

    public void jump() {
        // A null activity or an empty module ends the call before anything is logged or started.
        if (mainActivity == null || TextUtils.isEmpty(module)) {
            return;
        }
        FileLogger.logInfo("ModuleJumper", "module " + module + " " + title);
        switch (module) {
            case "5":  // 模拟考试
            case "17": // 章节练习
            case "46": // 每月一测
                // Only the listed numeric strings reach parseInt, so for example "17" becomes type
                // 17 here.
                startWithType(SelectUnitActivity.class, Integer.parseInt(module));
                break;
            case "6":
            case "293": // 考前押题
                startWithType(PreexamQuestionsActivity.class, Integer.parseInt(module));
                break;
            default:
                break;
        }
    }

    private void startWithType(Class<?> page, int type) {
        Intent intent = new Intent(mainActivity, page);
        intent.putExtra("type", type);
        // courseId is added only when a current course exists; otherwise the page receives the
        // type alone.
        if (App.getInstance().currentCourse != null) {
            intent.putExtra("courseId", App.getInstance().currentCourse.getId());
        }
        mainActivity.startActivity(intent);
    }
}
