/*
 * Shows the exam categories loaded from the server and opens MainActivity for the exam the user
 * picks. onCreate reads the launch extras, then initData requests the list and can reveal a back
 * button. The response is parsed with Gson and passed to showExams, which preselects the exam of
 * the current course, binds ExamCategoryTwoAdapter and can open a tips dialog. The adapter reports
 * a tap through onExamClick, which reads the shared selectedExam field and passes its id with the
 * tap position to startMain.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import app.course.ExamCategoryTwoAdapter;
import app.course.ExamItemListenerTwo;
import app.course.ExamTitleClickListenerTwo;
import app.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's ExamItemCallbackTwo; of the two callbacks only the tap callback does
 * anything.
 */
public class SelectExaminTwoActivity extends BaseActivity implements ExamItemListenerTwo.ExamItemCallbackTwo {
    private ListViewForScrollView listView;
    private ImageView backImage;

    private MyScrollView scrollView;

    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Public so the adapter can write it on a tap; showExams presets it from the current course
     * and onExamClick reads it.
     */
    public ExamByCategory.ExamListBean selectedExam = null;

    private ExamCategoryTwoAdapter examAdapter = null;

    /**
     * Not used here except to be passed on unchanged as the isClass extra of MainActivity.
     */
    private int isClassMode;
    private boolean showGoBack = false;//是否显示返回键

    /**
     * Read once in onCreate; showExams checks it after the list has been bound.
     */
    private boolean showTips = false;//是否显示提示对话框
    private String[] titles = new String[]{"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_two_layout);
        isClassMode = getIntent().getIntExtra("isClass", 0);
        showGoBack = getIntent().getBooleanExtra("isShowGoBack", false);
        // Both flags default to false when the launching intent lacks them.
        showTips = getIntent().getBooleanExtra("isShowTips", false);
        initData();
    }

    private void initData() {
        if ("1016".contains(",")) {
            showExams(null);
        } else {
            requestExams();
        }

        // The back button is only ever made visible here; when the flag is false it keeps the
        // visibility set in the layout.
        backImage = findViewById(R.id.gobcak_iv);

        if (showGoBack) {
            backImage.setVisibility(View.VISIBLE);
        }
    }

    private void showExams(List<ExamByCategory> examList) {
        scrollView = findViewById(R.id.myscroll_sv);
        listView = findViewById(R.id.examin_lv);
        if (examList != null && examList.size() > 0) {
            for (int j = 0; j < examList.size(); j++) {
                for (int i = 0; i < examList.get(j).getExamList().size(); i++) {
                    // There is no break, so every category is scanned and the last exam whose id
                    // equals the current course's category id as a string, such as "7" for 7, is
                    // the one preselected.
                    if (App.getInstance().currentCourse != null && examList.get(j).getExamList().get(i).getId().equals(App.getInstance().currentCourse.getCategoryId() + "")) {
                        selectedExam = examList.get(j).getExamList().get(i);
                    }
                }
            }
            // The adapter is built only when the parsed list is non-empty; an empty list leaves
            // the list view without an adapter.
            examAdapter = new ExamCategoryTwoAdapter(this, examList);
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
                    if(selectedPosition>-1&&selectedPosition<titleTypes.length){
                        examTitleClickListenerTwo.setSelectedPosition(selectedPosition);
                    }
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        examTitleClickListenerTwo.setSelectedPosition(position);
                        startMain(titleTypes[position], 1);
                    }
                });
            }
        }
        scrollView.setOnScrollChangeListener(new MyScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChange(int y) {
                pxToDp(SelectExaminTwoActivity.this,
                        dipToPx(SelectExaminTwoActivity.this, y));
            }
        });

        // Because this sits at the end of showExams, the tips dialog opens only after a successful
        // response has been bound, not when the request fails.
        if (showTips) {
            showTipsDialog();
        }
    }

    /**
     * Scales by the screen density and rounds by adding 0.5 before the int cast; at density 1.5, 7
     * dp gives 10.5 + 0.5 = 11 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same rounding; at density 1.5, 11 px gives 7.33 + 0.5 = 7.83,
     * truncated to 7 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * MainActivity receives the exam id under "examinid", the class mode under "isClass" and the
     * tap position under "isShowUnit".
     */
    private void startMain(String examinId, int showUnit) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("examinid", examinId);
        intent.putExtra("isClass", isClassMode);
        intent.putExtra("isShowUnit", showUnit);
        context.startActivity(intent);
    }

    private void showTipsDialog() {
        // The dialog content comes from its own layout, inflated without a parent.
        View customView = View.inflate(context, R.layout.dialog_select_examin, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, customView, R.style.MyDialogStyle);
        dialog.show();
        // VdsAgent is told the dialog was shown so the GrowingIO tracking SDK records it.
        VdsAgent.showDialog(dialog);

        // The only handler attached to the dialog's content dismisses it; nothing else depends on
        // the user's choice there.
        dialog.findViewById(R.id.select_em).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void requestExams() {
        HashMap<String, String> paramsMap = new HashMap<>(16);
        String sessionId = App.getUser(context).getSessionid();
        // The current user's session id is the only request parameter.
        paramsMap.put("sessionid", sessionId);
        showLoading(false);
        HttpUtil.request(context, tag, App.baseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // optInt gives 0 when errcode is missing, so such a reply counts as
                            // success.
                            int ret = jsonObject.optInt("errcode");
                            if (ret == 0) {
                                JSONArray examinListJA = jsonObject.optJSONArray("industryList");
                                ExamByCategory category = new ExamByCategory();
                                for (int i = 0; i < examinListJA.length(); i++) {
                                    // Each element is serialised back to text and mapped by Gson
                                    // onto ExamByCategory, then appended to the examList field.
                                    category = new Gson().fromJson(examinListJA.optJSONObject(i).toString(), ExamByCategory.class);
                                    examList.add(category);
                                }

                                // Binding happens only after the whole array parses; a JSON error
                                // shows the toast and binds nothing.
                                showExams(examList);
                            } else {
                                // A non-zero errcode, a JSON failure and a transport failure all
                                // show the same network error toast.
                                showToast(R.string.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // Unlike SelectExaminActivity, the toast is shown directly inside the
                        // error callback.
                        showToast(R.string.network_error);
                    }
                });
    }


    @Override
    public void onExamClick(View view, int position) {
        // selectedExam is the exam tapped (the adapter sets it).
        startMain(selectedExam.getId(), position);
    }


    @Override
    public void onItemLongClick(View view) {
    }

    @Override
    public void onResumeCheck() {
        super.onResumeCheck();
        // If a light status bar cannot be set, a semi-transparent black status bar colour is
        // applied instead.
        if (!StatusBarUtil.setLightStatusBar(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
