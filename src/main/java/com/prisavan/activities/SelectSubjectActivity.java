/*
 * Lets the user pick courses for one exam, then saves and submits the choice. onCreate requests
 * the exam's course list through fetchCoursesByExamId, whose reply callback posts the parsed
 * result to the activity's handler. handleMessage stores that result in the static
 * homeSelectCourse and only then builds the list in initViews, so no list view is set up before
 * that reply arrives. Tapping a row adds it to or removes it from selectedCourses, and the confirm
 * button removes duplicates, writes the choice to shared preferences and hands it to
 * submitCourseSelection, which uploads it and opens MainActivity. The static methods take a
 * Context and Handler rather than using this activity's fields, but they share homeSelectCourse
 * with it.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import adapter.SelectSubjectAdapter;
import app.common.DensityUtils;
import app.common.FileLogger;
import app.common.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity用于选择课程科目。
 * 它展示了可用课程的列表，并允许用户选择一个或多个课程。
 */
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {

    /*滚动时显示或隐藏的标题*/
    private TextView titleView;
    /*显示当前考试下的课程列表*/
    private MyRecycleView subjectList;
    /**
     * 适配器
     */
    private SelectSubjectAdapter adapter;
    /*已选课程集合*/
    public List<HomeSelectCourse.CourseListBean> selectedCourses = new ArrayList<>();
    /*已保存的课程列表*/
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /*确定*/
    private TextView okView;
    /*滚动*/
    private MyScrollView scrollView;
    /*考试ID*/
    private String examId;
    /**
     * Read from the launching intent and passed to submitCourseSelection as its origin argument;
     * it is 0 when the extra is missing.
     */
    private int isClass;
    /**
     * Passed to submitCourseSelection as show, which picks the showtag MainActivity receives; it
     * is 0 when the extra is missing.
     */
    private int isShowUnit;
    /**
     * Static, so the bean stored by handleMessage is also what the static submitCourseSelection
     * puts into the MainActivity intent; origin 4 replaces it with a new bean built there.
     */
    private static HomeSelectCourse homeSelectCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_corse_layout);
        Intent intent = getIntent();
        // 从默认值解析考试ID
        if (!"1016".contains(",")) {
            examId = "1016";
        } else {
            examId = intent.getStringExtra("examinid");
        }
        isClass = intent.getIntExtra("isClass", 0);
        isShowUnit = intent.getIntExtra("isShowUnit", 0);
        // 获取由考试ID指定的课程
        fetchCoursesByExamId(context, handler, examId);
        // Only the saved list is taken here. initViews later decides whether it applies by
        // comparing examId with the saved category's ID. If there is no current category or it has
        // no course list, courseList stays empty.
        if (App.getInstance().currentCategory != null) {
            if (App.getInstance().currentCategory.getCourseList() != null) {
                courseList = App.getInstance().currentCategory.getCourseList();

            }
        }
        //首页刷新
        App.refreshHome = true;

    }


    /**
     * 初始化界面视图，同时设置课程列表的适配器。
     * 处理考试ID检查和已选课程状态。
     *
     * @param courses 可用课程列表
     */
    private void initViews(List<HomeSelectCourse.CourseListBean> courses) {
        /*与已保存的考试相同时，沿用已保存的课程选择*/
        if (!TextUtils.isEmpty(examId)) {
            if (App.getInstance().currentCategory != null) {
                // Selections are restored only for the exam the user last saved: when examId
                // differs from the saved category's ID, selectedCourses stays the empty list it
                // was created with.
                if (examId.equals(String.valueOf(App.getInstance().currentCategory.getCategoryId()))) {
                    // A copy, so that adding and removing selections leaves the course list held
                    // by App as it is until the choice is confirmed.
                    selectedCourses = new ArrayList<>(courseList);
                }
            }
        }
        okView = findViewById(R.id.select_ok_tv);
        titleView = findViewById(R.id.tetle_tv);
        scrollView = findViewById(R.id.myscroll_sv);
        // The adapter receives the same list object that the click listener below and onClick
        // change, so it has to be created after selectedCourses is reassigned above.
        adapter = new SelectSubjectAdapter(courses, selectedCourses);
        subjectList = findViewById(R.id.subjectlist_rv);
        //添加点击监听
        okView.setOnClickListener(this);
        // 创建一个垂直线性布局管理器， 用于设置RecyclerView的布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView的布局管理器，以便它可以正确地显示列表内容
        subjectList.setLayoutManager(layoutManager);
        // 设置适配器的点击监听器，用于处理用户点击课程项的事件
        adapter.setOnItemClickListener(new SelectSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // The row view's own selected state decides whether this tap removes or adds, so
                // the view state and selectedCourses have to stay in step.
                if (itemView.isSelected()) {
                    itemView.setSelected(false);
                    // 获取当前被点击的课程项的位置
                    int position = subjectList.getChildLayoutPosition(itemView);
                    // 获取当前被点击的课程项的唯一标识
                    String selectcourseId = courses.get(position).getId();
                    //循环选择删除
                    for (int i = 0; i < selectedCourses.size(); i++) {
                        if (selectcourseId.equals(selectedCourses.get(i).getId())) {
                            // Stepping i back after a removal makes the loop check the element
                            // that slid into slot i, so every entry with this ID is removed, not
                            // just the first; e.g. IDs [a,b,b] with b tapped leave [a].
                            selectedCourses.remove(i--);
                        }
                    }
                } else {
                    itemView.setSelected(true);
                    // 获取当前被点击的课程项的位置
                    int position = subjectList.getChildLayoutPosition(itemView);
                    // Added without checking for an existing entry; duplicates are only removed
                    // when the choice is confirmed in onClick.
                    selectedCourses.add(courses.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        //设置适配器
        subjectList.setAdapter(adapter);
        // 滚动超过一定距离时显示标题，否则隐藏
        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // dip2px followed by px2dip roughly undoes itself, so this compares about scrollY
                // against 300. For example, a scroll of 320 shows the title and 200 hides it.
                int height = DensityUtils.dip2px(SelectSubjectActivity.this, scrollY);
                if (DensityUtils.px2dip(SelectSubjectActivity.this, height) > 300) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 处理从服务器获取课程详细信息的结果的方法。
     * 检查课程是否可用并对其进行处理，必要时保存最新的响应。
     *
     * @param message 持有处理器响应的消息对象。
     */
    @Override
    protected void handleMessage(Message message) {
        // 1824 is the code fetchCoursesByExamId posts with its parsed bean; every other code is
        // passed on to BaseActivity.
        switch (message.what) {
            case 1824:
                // 处理从服务器上获取的课程详细信息的结果
                HomeSelectCourse bean = (HomeSelectCourse) message.obj;
                // A null bean or an empty course list shows an error dialog that closes the
                // activity, so initViews only runs with at least one course.
                if (bean != null && bean.getCourseList() != null && bean.getCourseList().size() > 0) {
                    // Stored before initViews so that onClick can later write the user's choice
                    // into this same bean.
                    homeSelectCourse = bean;
                    initViews(bean.getCourseList());
                } else {
                    showMessageDialog(getString(R.string.unknown_error), (code, view) -> finish());
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }


    /**
     * 从服务器获取课程详细信息，并将结果发送到处理器。
     * 发送 HTTP 请求和处理响应的方法。
     *
     * @param ctx     应用程序上下文。
     * @param handler 用于处理响应的处理器。
     * @param examId  要获取课程的考试 ID。
     */
    public static void fetchCoursesByExamId(Context ctx, Handler handler, String examId) {
        // The request carries the session, user, exam ID and market. Its result is handled in the
        // lambda below, which reports back only through the given handler.
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionid", App.getUser(ctx).getSessionid());
        param.put("examId", examId);
        param.put("uid", App.getUser(ctx).getUid());
        param.put("type", "1");
        param.put("market", App.market);

        HttpUtil.sendRequest(ctx, ctx.getClass().getSimpleName(), App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                param, result -> {
                    try {
                        JSONObject response = new JSONObject(result);
                        // Only errcode 0 produces a message. Any other code is logged with its
                        // errmsg and nothing reaches the handler, so handleMessage is not called
                        // for that request.
                        if (response.optInt("errcode") == 0) {
                            HomeSelectCourse bean = new Gson().fromJson(response.toString(), HomeSelectCourse.class);
                            // The requested exam ID becomes the bean's category ID, which onClick
                            // later saves together with the selection.
                            bean.setCategoryId(Integer.valueOf(examId));
                            handler.obtainMessage(1824, bean).sendToTarget();
                        } else {
                            FileLogger.logInfo("VolleyHttpUtil", response.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON goes to the same error handling as a
                        // failed request.
                        handleRequestError(ctx);
                    }
                }, error -> handleRequestError(ctx));
    }

    /**
     * 处理点击事件的主方法，具体处理取决于被点击的视图。
     * 去除重复的课程，保存所选考试和课程，并提交所选课程。
     *
     * @param v 被点击的视图。
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_ok_tv:// 提交当前所选课程并处理结果。
                //首页刷新
                App.refreshHome = true;
                // With an empty selection nothing is saved or sent; the user only sees a toast.
                if (selectedCourses.size() <= 0) {
                    showToast("至少选择一项");
                } else {
                    if (selectedCourses.size() > 1) {
                        // 循环去除重复的课程
                        for (int i = 0; i < selectedCourses.size(); i++) {
                            // j runs from the end down to i+1, so removing index j never shifts an
                            // element that is still to be compared. Entries that equals() reports
                            // as equal collapse to the first one; e.g. [a,b,a,b] becomes [a,b].
                            for (int j = selectedCourses.size() - 1; j > i; j--) {
                                if (selectedCourses.get(i).equals(selectedCourses.get(j))) {
                                    selectedCourses.remove(j);
                                }
                            }
                        }
                    }
                    if (homeSelectCourse != null) {
                        // The saved bean keeps its exam title and category ID but now holds only
                        // the chosen courses.
                        homeSelectCourse.setCourseList(selectedCourses);
                        // 保存用户所选择的考场和科目
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("App_category", new Gson().toJson(homeSelectCourse))
                                .apply();
                        // 构造默认考试信息并保存
                        BuyedCategory.ListBean defaultExam = new BuyedCategory.ListBean();
                        // Besides the whole bean under App_category, the exam's ID and title are
                        // stored per user in the preferences file named user_ followed by the uid.
                        defaultExam.setCategoryId(homeSelectCourse.getCategoryId() + "");
                        defaultExam.setTitle(homeSelectCourse.getExamTitle());
                        context.getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE)
                                .edit()
                                .putString("default_exam", new Gson().toJson(defaultExam))
                                .apply();
                    }
                    // 保存用户默认的科目选择
                    if (selectedCourses.size() > 0) {
                        // The first course of the de-duplicated list becomes the user's default
                        // course.
                        context.getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE)
                                .edit()
                                .putString("default_course", new Gson().toJson(selectedCourses.get(0)))
                                .apply();
                    }
                    // isClass and isShowUnit from the launching intent decide where
                    // submitCourseSelection navigates after saving.
                    submitCourseSelection(context, selectedCourses, examId, isClass, isShowUnit);
                }
                break;
        }
    }

    /**
     * 处理返回按钮按下事件。
     * 此方法在每次返回按钮按下时调用，并关闭此Activity。
     */
    @Override
    public void onBackPressed() {
        // 调用父类的onBackPressed方法以执行默认的返回按钮操作。
        super.onBackPressed();
        // 关闭当前的Activity。
        finish();
    }

    /**
     * 提交所选的课程，与提交按钮关联。
     * 发送网络请求，处理响应，并根据来源行事。
     *
     * @param ctx              应用程序上下文。
     * @param selectedCourses  所选的课程。
     * @param categoryIdOrFlag 考试ID；来源为4时为以逗号分隔的ID、标题和类型。
     * @param origin           来源。
     * @param show             跳转首页后显示的页面标记。
     */
    public static void submitCourseSelection(Context ctx,
                                             List<HomeSelectCourse.CourseListBean> selectedCourses,
                                             String categoryIdOrFlag,
                                             int origin, int show) {
        // 拼接选中的课程ID，用逗号分隔
        StringBuilder courseIds = new StringBuilder();
        // Joins the IDs in list order, e.g. courses a, b and c give a,b,c; an empty list gives an
        // empty string.
        for (int i = 0; i < selectedCourses.size(); i++) {
            courseIds.append(selectedCourses.get(i).getId());
            if (i != selectedCourses.size() - 1) {
                courseIds.append(",");
            }
        }

        // 如果来源为4，则解析传入的字符串
        if (origin == 4) {
            // For origin 4 the argument holds ID, title and type separated by commas. For example,
            // 12,Title,3 sets the exam title to Title, App.categoryType to 3 and the category to
            // 12. Fewer than three parts, or a non-numeric ID or type, makes the split indexing or
            // parseInt throw.
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setCourseList(selectedCourses);
            homeSelectCourse.setIsShowUnit(show);
            homeSelectCourse.setExamTitle(categoryIdOrFlag.split(",")[1]);
            App.categoryType = Integer.parseInt(categoryIdOrFlag.split(",")[2]);
            categoryIdOrFlag = categoryIdOrFlag.split(",")[0];
            homeSelectCourse.setCategoryId(Integer.parseInt(categoryIdOrFlag));
        }

        // 如果考试ID不为空且不等于0，则提交课程选择并处理响应
        if (categoryIdOrFlag != null && !categoryIdOrFlag.isEmpty() && !categoryIdOrFlag.equals("0")) {
            // Copied into a local because the parameter is reassigned above, and the reply lambda
            // can only capture effectively final variables.
            String finalCategoryIdOrFlag = categoryIdOrFlag;
            HashMap<String, String> param = new HashMap<>();
            param.put("sessionid", App.getUser(ctx).getSessionid());
            param.put("uid", App.getUser(ctx).getUid());
            param.put("categoryId", finalCategoryIdOrFlag);
            param.put("courseIdList", courseIds.toString());
            HttpUtil.sendRequest(ctx, ctx.getClass().getSimpleName(), App.baseUrl + "/exam/addUserInterestCourse",
                    "【首页】第三步_上传用户感兴趣考试课程",
                    param, response -> {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any errcode other than 0 ends here with no navigation and no
                            // message.
                            if (obj.optInt("errcode") == 0) {
                                // 根据来源处理响应
                                if (origin == 1 || origin == 4) {
                                    if (show == 1) {
                                        Intent intent = new Intent(ctx, MainActivity.class);
                                        intent.putExtra("tag", 1);
                                        intent.putExtra("showtag", 2);
                                        intent.putExtra("homeSelectCourse", homeSelectCourse);
                                        intent.putExtra("categoryId", finalCategoryIdOrFlag);
                                        ctx.startActivity(intent);
                                    } else if (show == 0) {
                                        Intent intent = new Intent(ctx, MainActivity.class);
                                        intent.putExtra("tag", 1);
                                        intent.putExtra("showtag", 1);
                                        intent.putExtra("homeSelectCourse", homeSelectCourse);
                                        intent.putExtra("categoryId", finalCategoryIdOrFlag);
                                        ctx.startActivity(intent);
                                    }
                                } else if (origin == 0) {
                                    // For origin 0 every show value navigates; only -2 changes the
                                    // result, setting App.pendingTab and showtag 5 instead of 1.
                                    // No categoryId extra is added on this path.
                                    if (show == -2) {
                                        App.pendingTab = 9528;
                                    }
                                    Intent intent = new Intent(ctx, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    if (show == -2) {
                                        intent.putExtra("showtag", 5);
                                    } else {
                                        intent.putExtra("showtag", 1);
                                    }
                                    intent.putExtra("homeSelectCourse", homeSelectCourse);
                                    ctx.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handleRequestError(ctx);
                        }
                    }, error -> handleRequestError(ctx));
        } else {
            // Repeats the navigation rules of the reply handler above, so a change to the showtag
            // choices has to be made in both places.
            if (origin == 1 || origin == 4) {
                if (show == 1) {
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 2);
                    intent.putExtra("homeSelectCourse", homeSelectCourse);
                    ctx.startActivity(intent);
                } else if (show == 0) {
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 1);
                    intent.putExtra("homeSelectCourse", homeSelectCourse);
                    ctx.startActivity(intent);
                }
            } else if (origin == 0) {
                if (show == -2) {
                    App.pendingTab = 9528;
                }
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("tag", 1);
                if (show == -2) {
                    intent.putExtra("showtag", 5);
                } else {
                    intent.putExtra("showtag", 1);
                }
                intent.putExtra("homeSelectCourse", homeSelectCourse);
                ctx.startActivity(intent);
            }
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
