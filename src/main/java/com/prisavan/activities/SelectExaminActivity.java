/*
 * Shows the exam categories loaded from the server so the user can pick an exam, then either hands
 * the chosen exam id back to the caller or opens the subject screen for it. onCreate reads the
 * launch extras and calls initData, which requests the list. The response is parsed with Gson into
 * ExamByCategory objects and passed to showExams, which preselects an exam and binds
 * ExamCategoryAdapter. The adapter reports taps through onExamClick, which reads the shared
 * selectedExam field and passes its id to startSubject.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.common.HttpUtil;
import app.common.StatusBarUtil;
import app.course.ExamCategoryAdapter;
import app.course.ExamItemListener;
import app.course.ExamTitleClickListenerTwo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's ExamItemCallback; of the two callbacks only the tap callback does
 * anything.
 */
public class SelectExaminActivity extends BaseActivity implements ExamItemListener.ExamItemCallback {
    private ListViewForScrollView listView;

    private MyScrollView scrollView;
    private RelativeLayout titleLayout;

    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Public so the adapter can write it when an exam is tapped; showExams presets it, and
     * onExamClick reads it.
     */
    public ExamByCategory.ExamListBean selectedExam = null;

    private ExamCategoryAdapter examAdapter = null;

    /**
     * Not used here except to be passed on unchanged as the isClass extra of
     * SelectSubjectActivity.
     */
    private int isClassMode;
    private String[] titles = new String[]{"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};
    private String examId;
    /**
     * When true, startSubject returns the chosen id to the caller and closes instead of opening
     * SelectSubjectActivity.
     */
    private boolean isVipPage=false;//是否为用户选择考试界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);
        // Each extra falls back to its default when the launching intent lacks it: 0, false and
        // null.
        isClassMode = getIntent().getIntExtra("isClass", 0);
        isVipPage=getIntent().getBooleanExtra("isVipPage",false);
        // May be null; a non-empty value takes precedence over the current course when an exam is
        // preselected.
        examId=getIntent().getStringExtra("examId");
        initData();
    }

    private void initData() {
        if ("1016".contains(",")) {
            showExams(null);
        } else {
            requestExams();
        }

    }

    private void showExams(List<ExamByCategory> examList) {
        scrollView = findViewById(R.id.myscroll_sv);
        listView = findViewById(R.id.examin_lv);
        titleLayout = findViewById(R.id.tetle_rl);
        if (examList != null && examList.size() > 0) {
            for (int j = 0; j < examList.size(); j++) {
                for (int i = 0; i < examList.get(j).getExamList().size(); i++) {
                    // A given examId decides the match; only when it is null or empty is the
                    // current course's category id used.
                    if(!TextUtils.isEmpty(examId)){
                        if(examId.equals(examList.get(j).getExamList().get(i).getId())){
                            selectedExam = examList.get(j).getExamList().get(i);
                            // This break leaves only the inner loop, so later categories are still
                            // scanned and a match there replaces this one.
                            break;
                        }
                    }else {
                        // The numeric category id is turned into a string to compare with the exam
                        // id, so 7 matches an exam whose id is "7"; with no current course or no
                        // match selectedExam stays null.
                        if (App.getInstance().currentCourse != null&&examList.get(j).getExamList().get(i).getId().equals(App.getInstance().currentCourse.getCategoryId() + "")) {
                            selectedExam = examList.get(j).getExamList().get(i);
                            break;
                        }
                    }
                }
            }
            // The adapter is created only once a non-empty list has arrived; until then
            // onExamClick ignores taps.
            examAdapter = new ExamCategoryAdapter(this, examList);
            listView.setAdapter(examAdapter);
        }else {
            if ("1016".contains(",")) {
                ExamTitleClickListenerTwo examTitleClickListenerTwo = new ExamTitleClickListenerTwo(this, titles);
                listView.setAdapter(examTitleClickListenerTwo);
                int selectedPosition =-1;
                String[] titleTypes ="1016".split(",");
                if(App.getInstance().currentCourse!=null&&App.getInstance().currentCourse.getCategoryId()>0){
                    for (int i=0;i<titleTypes.length;i++){
                        if (titleTypes[i].equals(App.getInstance().currentCourse.getCategoryId() + "")) {
                            selectedPosition=i;
                            break;
                        }
                    }
                    // selectedPosition stays -1 when the category is not in titleTypes, and then the
                    // highlight is left unset.
                    if(selectedPosition>-1&&selectedPosition<titleTypes.length){
                        examTitleClickListenerTwo.setSelectedPosition(selectedPosition);
                    }
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        examTitleClickListenerTwo.setSelectedPosition(position);
                        startSubject(titleTypes[position], 1);
                    }
                });
            }
        }
        scrollView.setOnScrollChangeListener(new MyScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChange(int y) {
                // This converts y from dp to px and back to dp, so scrollDp is y again up to rounding;
                // the check below therefore compares the raw scroll value against 300.
                int scrollDp = pxToDp(SelectExaminActivity.this,
                        dipToPx(SelectExaminActivity.this, y));
                // The title bar shows once the scroll passes 300 and hides again at 300 or less.
                if (scrollDp > 300) {
                    titleLayout.setVisibility(View.VISIBLE);
                    // Each visibility change is mirrored to the GrowingIO VdsAgent so the tracking
                    // SDK records it.
                    VdsAgent.onSetViewVisibility(titleLayout, View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(titleLayout, View.GONE);
                }
            }
        });
    }

    /**
     * Scales by the screen density and adds 0.5 before the int cast, rounding to nearest for
     * non-negative values; at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The inverse of dipToPx with the same rounding; at density 2.0, 21 px gives 10.5 + 0.5 = 11
     * dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public void requestExams() {
        HashMap<String, String> paramsMap = new HashMap<>(16);
        // The current user's session id is the only request parameter.
        String sessionId = App.getUser(context).getSessionid();
        paramsMap.put("sessionid", sessionId);
        showLoading(false);
        HttpUtil.request(context, tag, App.baseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // optInt yields 0 when errcode is absent, so a reply with no errcode
                            // is treated as success.
                            int ret = jsonObject.optInt("errcode");
                            if (ret == 0) {
                                JSONArray examinListJA = jsonObject.optJSONArray("industryList");
                                ExamByCategory category = new ExamByCategory();
                                for (int i = 0; i < examinListJA.length(); i++) {
                                    // Each array element is serialised back to a string and mapped
                                    // by Gson onto ExamByCategory, then appended to the examList
                                    // field.
                                    category = new Gson().fromJson(examinListJA.optJSONObject(i).toString(), ExamByCategory.class);
                                    examList.add(category);
                                }

                                // The list is bound only after every element has been parsed, so
                                // one bad element shows the error toast and nothing else.
                                showExams(examList);
                            } else {
                                showToast(R.string.unknown_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(R.string.unknown_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // The toast is posted through the activity's handler rather than shown
                        // directly from the error callback.
                        handler.post(() -> showToast(R.string.network_error));
                    }
                });
    }


    @Override
    public void onExamClick(View view, int position) {
        // Refreshing the adapter first lets the list redraw with the newly tapped exam highlighted
        // before the next screen starts.
        if (examAdapter != null) {
            examAdapter.notifyDataSetChanged();
            // selectedExam is the exam tapped (the adapter sets it); position is passed on as the
            // isShowUnit value.
            startSubject(selectedExam.getId(), position);
        }
    }


    private void startSubject(String examinId, int showUnit) {
        if(isVipPage){
            // The launching intent is reused as the result, with examId added, so the caller's
            // extras come back along with the choice.
            Intent intent=getIntent().putExtra("examId",examinId);
            setResult(RESULT_OK,intent);
            finish();
            return;
        }
        // The id travels under the key "examinid", not the "examId" key used for the result above.
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        intent.putExtra("examinid", examinId);
        intent.putExtra("isClass", isClassMode);
        intent.putExtra("isShowUnit", showUnit);
        context.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view) {
    }

    @Override
    public void onResumeCheck() {
        super.onResumeCheck();
        // When a light status bar cannot be set, a semi-transparent black status bar colour is
        // used instead.
        if (!StatusBarUtil.setLightStatusBar(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
