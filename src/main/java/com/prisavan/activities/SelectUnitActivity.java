/*
 * Shows a course's units or monthly papers in a grid and starts a paper, a unit practice or a
 * report when a cell is tapped. onCreate calls parseIntent, which maps the intent's type to
 * examMode and a title. For the pre-exam types it also calls checkExamStatus, which may set locked
 * and show a dialog that closes the activity. Each onResume then calls loadData unless locked, and
 * onResponse fills either monthData or pastExams for the adapter. examMode, set only in
 * parseIntent, decides the request, the parsing and the click handling.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ConfirmDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import adapter.UnitAdapter;
import app.common.ExamLauncher;
import app.common.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个活动负责处理考试和课程内容的选择。
 * 它显示不同的选项，如按月考试、模拟练习和过去的试卷。
 */
public class SelectUnitActivity extends BaseActivity {

    /**
     * 显示考试标题的文本视图。
     */
    private TextView titleView;
    /**
     * 单元网格
     */
    private GridView gridView;
    /**
     * 适配器
     */
    private UnitAdapter unitAdapter;
    /**
     * 练习类型
     */
    private int type;
    /**
     * 存储当前的考期ID。
     */
    private String endTimeId;
    /**
     * 课程ID
     */
    private String courseId;
    /**
     * 考卷状态
     */
    private String state;
    /**
     * 月数据
     */
    private MonthData monthData;
    /**
     * 存储用于显示的已过去考试的列表。
     */
    private List<SimulationPastExam> pastExams = new ArrayList<>();
    /**
     * 考试模式，默认为3，表示模拟练习。
     */
    private int examMode = 3;
    /**
     * 是修改考期的次数
     */
    private String changeExamTimes;
    /**
     * 用于标记考试是否被锁定的标志。
     */
    private boolean locked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unitnew);
        initViews();
    }

    /**
     * 初始化活动中的视图。
     * 设置Gridview及其适配器。
     */
    private void initViews() {
        // titleView has to be found before parseIntent, which sets its text, and the adapter has
        // to be created after it so that it receives the examMode parseIntent chose.
        titleView = findViewById(R.id.title_tv);
        parseIntent(getIntent());
        gridView = findViewById(R.id.gridview_unit);
        unitAdapter = new UnitAdapter(this, examMode);
        gridView.setAdapter(unitAdapter);
        // 为 GridView 的每个项设置点击监听器。
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // monthData is only set by a monthly-list reply. Each cell's state picks the
                // action: 1 shows an expiry notice, 2 starts the paper, 3 and 4 open its report in
                // analysis mode, and any other state does nothing.
                if (examMode == 0) {//月度练习
                    if (monthData.getList() != null && monthData.getList().size() > 0) {
                        switch (monthData.getList().get(pos).getState()) {
                            case 1: // 考试已过期
                                showMessageDialog("本试卷已过期，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(int code, View v) {
                                    }
                                });
                                break;
                            case 2: // 可以参加考试
                                ExamLauncher examLauncher = new ExamLauncher(SelectUnitActivity.this,
                                        type, titleView.getText().toString(), courseId);
                                examLauncher.setFromClass("www");
                                examLauncher.startPaper(monthData.getList().get(pos).getPaperid());
                                break;
                            case 3:
                            case 4:
                                // 跳转到报告
                                Intent intent = new Intent();
                                // The report is opened for unit 0 with the month flag set, and
                                // learnType is the intent's type as a string.
                                intent.setClass(context, ReportActNew.class);
                                intent.putExtra("learnType", type + "");
                                intent.putExtra("unitid", "0");
                                intent.putExtra("isAnalysisMode", true);
                                intent.putExtra("reportPaperId", monthData.getList().get(pos).getPaperid());
                                intent.putExtra("month", true);
                                intent.putExtra("fromClass", "www");
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                } else {// 按单元开始练习
                    // Every non-monthly mode uses the unit at the tapped position in pastExams,
                    // the same list, in the same order, that the adapter was given.
                    ExamLauncher examLauncher = new ExamLauncher(SelectUnitActivity.this,
                            type, titleView.getText().toString(), courseId);
                    examLauncher.setFromClass("www");
                    examLauncher.startUnit(pastExams.get(pos).getUnitid());
                }
            }
        });
    }


    /**
     * 解析传递给 Activity 的意图数据，也就是上一个页面传递的数据。
     * 根据意图数据更新用户界面。
     *
     * @param intent 启动此 Activity 的意图。
     */
    private void parseIntent(Intent intent) {
        // 从 intent 中获取课程 ID。
        courseId = intent.getStringExtra("courseId");
        changeExamTimes = intent.getStringExtra("changekaoqitimes");
        // A missing courseId extra falls back to the app's current course; if that is also null,
        // courseId stays null.
        if (courseId == null) {
            if (App.getInstance().currentCourse != null) {
                courseId = App.getInstance().currentCourse.getId();
            }
        }
        // 从 intent 中获取考试类型。
        type = intent.getIntExtra("type", 5);
        // Without a type extra, type is 5. Each listed type sets the title and examMode; any other
        // type leaves the title unchanged and examMode at its default of 3.
        switch (type) {
            case 46: //月度卷
                titleView.setText("月度考试");
                examMode = 0;
                GrowingIO.getInstance().track("lnzt_open");
                break;
            case 17: //章节练习
                titleView.setText("章节练习");
                examMode = 1;
                break;
            case 5: //模拟卷
                titleView.setText("模拟试题");
                examMode = 3;
                GrowingIO.getInstance().track("mncs_open");
                break;
            case 6:
            case 293: //考前押题
                // Types 6 and 293 share the pre-exam flow and differ only in examMode, 2 or 6,
                // which loadData sends as the request type.
                if (type == 293) {
                    examMode = 6;
                } else {
                    examMode = 2;
                }
                // This extra is only a starting value; a list reply with a non-empty validity
                // replaces it.
                endTimeId = intent.getStringExtra("EndTimeId");
                state = intent.getStringExtra("state");
                titleView.setText("考前押题");
                // Runs during onCreate, so locked is already set by the time the first onResume
                // decides whether to load.
                checkExamStatus();
                GrowingIO.getInstance().track("lnzt_open");
                break;
            default:
                break;
        }
    }

    public void loadData() {
        // Cleared on every call, because onResume calls this again each time the activity comes
        // back and the reply appends to the list.
        pastExams.clear();
        // The monthly request sends courseId and the raw type, while the other modes send courseid
        // and examMode as type; both use action 1, which onResponse handles.
        if (examMode == 0) {//月度练习
            HashMap<String, String> param = new HashMap<>();
            param.put("uid", App.getUser(context).getUid());
            param.put("sessionid", App.getUser(context).getSessionid());
            param.put("courseId", courseId);
            param.put("type", type + "");
            param.put("from", "www");
            showLoading(true);
            sendRequest(App.baseUrl + "/study/getmonthlist",
                    "【考试与课程】获取月度考试列表",
                    param, 1);
        } else {//其他类型考试
            HashMap<String, String> param = new HashMap<>();
            param.put("uid", App.getUser(context).getUid());
            param.put("sessionid", App.getUser(context).getSessionid());
            param.put("courseid", courseId);
            param.put("isPageing", "0");
            param.put("type", examMode + "");
            param.put("from", "www");
            showLoading(true);
            sendRequest(App.baseUrl + "/study/getUnitlist",
                    "【考试与课程】获取课程下章考点列表",
                    param, 1);
        }
    }

    /**
     * 服务器数据
     *
     * @param response 服务器返回的数据
     * @param action   请求标识
     */
    @Override
    protected void onResponse(JSONObject response, int action) {
        super.onResponse(response, action);
        switch (action) {
            case 1: // 列表请求
                if (examMode == 0) {//月度练习
                    // monthData is kept even when its list is null, but the adapter is only
                    // updated when the list exists.
                    monthData = new Gson().fromJson(response.toString(), MonthData.class);
                    if (monthData != null && monthData.getList() != null) {
                        unitAdapter.setMonthData(monthData);
                    }

                } else {//其他类型考试
                    if (response.has("validity") && response.optString("validity") != null
                            && !response.optString("validity").isEmpty()) {
                        // This value goes to the adapter with every unit list set below.
                        endTimeId = response.optString("validity");
                    }
                    if (response.has("unitlist")) {
                        JSONArray array = response.optJSONArray("unitlist");
                        if (array != null && array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                SimulationPastExam exam = null;
                                try {
                                    // If reading an element throws a JSONException, exam stays
                                    // null and null is still added, so positions keep the reply's
                                    // order.
                                    exam = new Gson().fromJson(array.get(i).toString(), SimulationPastExam.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                pastExams.add(exam);
                                // Called after each element, each time with the whole list built
                                // so far, so the last call passes every unit.
                                unitAdapter.setUnitList(pastExams, endTimeId);
                            }
                        }
                    }

                }
                break;
        }
    }

    /**
     * 检查考试状态，如果需要，相应地显示警告消息或锁定考试。
     */
    private void checkExamStatus() {
        // A missing state leaves locked false, so the list loads as usual.
        if (state == null) {
            return;
        }
        // 使用 switch 语句根据 state 的不同取值执行不同逻辑。
        switch (state) {
            // States 2 to 6 set locked, so onResume does not load; every dialog in this method
            // except the change-period prompt closes the activity when confirmed. State 1 only
            // clears locked, and a value not listed changes nothing.
            case "0":
                showMessageDialog("本科目暂无押题开放，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;
            case "1":
                locked = false;
                break;
            case "2":
                locked = true;
                showMessageDialog("本科目押题开放未购买，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;
            case "3":
            case "-1":
                locked = true;
                // The confirm button leads to changing the exam period only when changekaoqitimes
                // parses to 0; a missing, empty or other value shows that it was already changed.
                // Cancel closes the activity.
                showConfirmDialog(null, "考前押题在您当次考试前20天推出，请先完成其它模块的学习", "修改考期", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        // 处理用户点击修改考期按钮的情况。
                        if (changeExamTimes == null || changeExamTimes.isEmpty()) {
                            showMessageDialog("您已更换过考期了", new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onClick(int code, View v) {
                                    finish();
                                }
                            });
                        } else {
                            // Integer.parseInt throws on a non-numeric value.
                            int cs = Integer.parseInt(changeExamTimes);
                            if (cs == 0) {
                                // Finishing after starting ChangeTimeActivity means going back
                                // from it does not return to this locked screen.
                                Intent intent = new Intent(context, ChangeTimeActivity.class);
                                intent.putExtra("courseId", courseId);
                                startActivity(intent);
                                finish();
                            } else {
                                showMessageDialog("您已更换过考期了", new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(int code, View v) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }, "取消", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;
            case "4":
                locked = true;
                showMessageDialog("课程已到期，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;

            case "5":
                locked = true;
                showMessageDialog("考期已过期，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;
            case "6":
                locked = true;
                showMessageDialog("课程已冻结，详情请咨询您的私人学习顾问", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public void onClick(int code, View v) {
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果 Activity 未被锁定，则加载数据。
        if (!locked) {
            // Runs on every resume for an unlocked screen, so the grid is refreshed each time the
            // user returns.
            loadData();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If dark status-bar mode cannot be set, a fixed status-bar colour is applied instead.
        if (!StatusBarUtil.setStatusBarDarkMode(this, true)) {
            StatusBarUtil.setColor(this, 1426063360);
        }
    }
}
