/*
 * Fetches a paper from the server for one course and module type, then hands the parsed paper to
 * the question page. The unit entry points send the unit id with an empty paper id, while
 * startPaper sends unit "0" with the paper id. A loading indicator spans the request, and a
 * nonzero errcode, an empty question list or a parse failure each end in a toast instead of
 * opening the page. setFromClass must be called before a start method for its value to be sent.
 */
package app.common;

import android.content.Intent;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.question.QuestionAct;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 开始做题：按单元或试卷号从服务器取试卷（/question/getPaper），再打开做题页 QuestionAct
 */
public class ExamLauncher {
    private final BaseActivity activity;
    /* 模块类型，如 6 考前押题、17 考点练习、31 智能刷题 */
    private final int type;
    private final String title;
    private final String courseId;
    /* 考点练习时的知识点 id */
    private final String knowPointId;
    /**
     * Null unless set; only then is from added to the request.
     */
    private String fromClass;

    public ExamLauncher(BaseActivity activity, int type, String title, String courseId) {
        this(activity, type, title, courseId, null);
    }

    public ExamLauncher(BaseActivity activity, int type, String title, String courseId, String knowPointId) {
        this.activity = activity;
        this.type = type;
        this.title = title;
        this.courseId = courseId;
        this.knowPointId = knowPointId;
    }

    /**
     * 请求来源，随取卷请求作为 from 发出
     */
    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

    /**
     * 做某个单元的题
     */
    public void start(String unitId) {
        loadPaper(unitId, "");
    }

    public void startUnit(String unitId) {
        start(unitId);
    }

    public void startExam(String unitId) {
        start(unitId);
    }

    /**
     * 做某份试卷（如月度练习）
     */
    public void startPaper(String paperId) {
        // Requests by paper id with unit "0", the reverse of what start sends.
        loadPaper("0", paperId);
    }

    private void loadPaper(final String unitId, String paperId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(activity).getUid());
        map.put("sessionid", App.getUser(activity).getSessionid());
        map.put("courseid", courseId);
        map.put("type", String.valueOf(type));
        map.put("unitid", unitId);
        map.put("paperid", paperId);
        // Optional fields are left out of the form when null instead of being sent as empty.
        if (knowPointId != null) {
            map.put("knowpointid", knowPointId);
        }
        if (fromClass != null) {
            map.put("from", fromClass);
        }
        map.put("market", App.market);
        // Shown before the request; the success path dismisses it first, before any early return.
        activity.showLoading(true);
        HttpUtil.request(activity, activity.getClass().getSimpleName(), App.baseUrl + "/question/getPaper",
                "【做题】获取试卷", map, response -> {
                    activity.dismissLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing errcode reads as 0 and counts as success.
                        if (json.optInt("errcode") != 0) {
                            activity.showToast(json.optString("errmsg"));
                            return;
                        }
                        // Gson maps the whole response, so the paper's fields are read from the
                        // top level of the reply, next to errcode.
                        QuestionAct.Paper paper = new Gson().fromJson(response, QuestionAct.Paper.class);
                        if (paper.getQuestionList() == null || paper.getQuestionList().isEmpty()) {
                            activity.showToast("该试卷暂无试题");
                            return;
                        }
                        Intent intent = new Intent(activity, QuestionAct.class);
                        intent.putExtra("paper", paper);
                        intent.putExtra("title", title);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("unitId", unitId);
                        // type is passed on as a string, the same way it was sent in the request.
                        intent.putExtra("type", String.valueOf(type));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.showToast(R.string.unknown_error);
                    }
                }, error -> BaseActivity.handleRequestError(activity));
    }
}
