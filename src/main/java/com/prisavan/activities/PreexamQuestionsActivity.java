/*
 * Shows the pre-exam question units of one course, and starts either a paper or a purchase when a
 * row or button is tapped. readIntent fixes courseId and moduleType, then asks the server for this
 * module's state; bindViews then asks for the unit list. Server replies come back to
 * handleResponse, keyed by the action id given to sendRequest: 21 fills the parallel lists
 * unitList and rowClicks and the banner list, and 2056 sets canPurchase. The buttons and the
 * unbought rows lead to onPurchaseRequested, which either loads the member goods (action 19) and
 * opens ConfirmationOrdersActivity, or shows the limit dialog when canPurchase is false.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PreexamQuestionsListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.ViewPagerIndicator;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import app.course.PreexamUnitAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.FileLogger;
import app.common.ExamLauncher;
import app.common.HttpUtil;
import app.common.LoginNavigator;
import app.dialog.CustomDialog;

/**
 * 考前押题题库列表页
 *
 */
public class PreexamQuestionsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipText;
    private LinearLayout noLoadingLayout;
    private ListView questionListView;
    /**
     * One entry per unit row, in server order; the adapter built in handleResponse displays this
     * list.
     */
    private List<PreexamQuestionsListContentData> unitList = new ArrayList<>();
    /**
     * Parallel to unitList: entry i handles a click on row i, so the two lists must always grow
     * and be cleared together.
     */
    private List<AdapterView.OnItemClickListener> rowClicks = new ArrayList<>();
    private String courseId, endTimeId;
    /**
     * Set from the row a bought-unit click lands on, just before the paper for that row is
     * started.
     */
    private PreexamQuestionsListContentData selectedUnit;
    private PreexamUnitAdapter unitAdapter;
    private TextView buyButton, timeText;
    private ViewPager viewPager;
    private FrameLayout bannerContainer;
    private ViewPagerBanner bannerData;
    private ArrayList<ViewPagerBanner> bannerList = new ArrayList<>();
    private ViewPagerIndicator bannerIndicator;
    /**
     * Starts true and is changed only by the permission reply (2056), so purchases are allowed
     * until that reply says otherwise.
     */
    private boolean canPurchase = true;
    /**
     * Built once and then reused by both limit dialogs; the reply to 38183 also dismisses it.
     */
    private CustomDialog limitDialog;
    /**
     * Keeps the banner indicator from being initialised more than once, even though message 32 can
     * arrive after each reload.
     */
    private int indicatorInitCount = 0;

    /**
     * Built in onCreate from moduleType and courseId, so both must already be read from the intent
     * when it is made.
     */
    private ExamLauncher paperLauncher;

    /**
     * 模块类型
     */
    private int moduleType;
    /**
     * Filled from the member-goods reply (19) and copied into the order data; empty until that
     * reply arrives.
     */
    private String courseName = "";
    private TextView popwButton;
    private TextView tipTextTop;

    /**
     * Message 32 is posted once bannerList holds the ads, either from the unit-list reply or from
     * loadAdList.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 32:// 广告列表已加载
                if (bannerList.size() > 0) {
                    setBannerVisible(true);
                }
                // The indicator is bound to the ViewPager only once; later messages just give it
                // new data and reset it.
                if (indicatorInitCount == 0) {
                    bannerIndicator.init(getSupportFragmentManager(), viewPager);
                    indicatorInitCount++;
                }
                bannerIndicator.setData(bannerList, R.layout.item_fragment_banner, "3");
                bannerIndicator.reset();
                bannerIndicator.setVisibility(View.GONE);
                // With a single banner there is nothing to page between, so the indicator's paging
                // display is turned off.
                if (bannerList.size() == 1) {
                    bannerIndicator.setVisible(false);
                } else {
                    bannerIndicator.setVisible(true);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Shared entry point for the buy button, the prompt button and the buy dialog; canPurchase
     * decides between the member-goods request and the limit-days dialog.
     */
    private void onPurchaseRequested() {
        if (canPurchase) {// 可以购买时性质购买流程
            loadMembersByModule();
        } else {
            //展示不可购买弹窗
            showLimitDaysDialog();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preexam_questions_activity);
        readIntent(getIntent());
        bindViews();
        paperLauncher = new ExamLauncher((BaseActivity) context, moduleType , "考前押题" , courseId);
        GrowingIO.getInstance().track("kqyt_open");
    }

    /**
     * banner区域的显示和隐藏
     *
     * @param isVisible
     */
    private void setBannerVisible(boolean isVisible) {
        if (isVisible) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // addUnitItem only appends to unitList and rowClicks, so the old rows must be cleared
        // before reloading or every return to this screen would duplicate them.
        if (unitAdapter != null) {
            unitList.clear();
            rowClicks.clear();
            unitAdapter.notifyDataSetChanged();
        }
        loadUnitList(courseId);
    }

    private void readIntent(Intent intent) {
        // The fallback below makes courseId never null after this method, at worst an empty string
        // when no course is selected.
        courseId = intent.getStringExtra("courseId");
        if (courseId == null) {
            // 未传课程时取当前选中的课程
            courseId = App.getInstance().currentCourse != null ? App.getInstance().currentCourse.getId() : "";
        }
        moduleType = intent.getIntExtra("type", 6);
        // The permission request goes out here, before bindViews; its reply (2056) sets
        // canPurchase and the prompt views.
        checkPreexamPermission(moduleType);
    }


    private void bindViews() {
        tipText = findViewById(R.id.id_tip_text);
        tipTextTop = findViewById(R.id.id_tip_text_top);
        popwButton=findViewById(R.id.popw_btn);
        popwButton.setOnClickListener(this);
        // This placeholder is shown on load errors and hidden once units arrive, through
        // setListVisible.
        noLoadingLayout = findViewById(R.id.noloading);
        viewPager = findViewById(R.id.vp_banner);
        bannerIndicator = findViewById(R.id.vp_banner_indicator);
        bannerContainer = findViewById(R.id.banner_fl);
        buyButton = findViewById(R.id.id_buy);
        timeText = findViewById(R.id.id_time);
        buyButton.setOnClickListener(this);
        questionListView = findViewById(R.id.id_list_question_bank);
        // The first load of the units happens while the views are bound; onRestart repeats it on
        // each return.
        loadUnitList(courseId);

    }

    /**
     * 获取考前押题试卷列表
     */
    public void loadUnitList(String courseId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", App.getUser(context).getUid());
        param.put("sessionid", App.getUser(context).getSessionid());
        param.put("courseid", courseId);
        param.put("market", App.market);
        if(moduleType==293){
            param.put("type","6");
        }else {
            param.put("type","2");
        }
        // "0" is sent as isPageing, so the request asks for the list without paging.
        param.put("isPageing", "0");
        sendRequest(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", param, 21);
    }

    /**
     * 判断考前押题权限
     *
     * @param moduleType
     */
    private void checkPreexamPermission(int moduleType) {
        // 参数：uid、sessionid、courseid、moduleType
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", App.getUser(context).getUid());
        param.put("sessionid", App.getUser(context).getSessionid());
        param.put("courseId", courseId);
        param.put("moduleId", moduleType + "");
        param.put("market", App.market);
        sendRequest(App.baseUrl + "/index/yaTiIsOpen", "【考试与课程】判断用户考前压题权限", param, 2056);
    }

    /**
     * True shows the no-loading placeholder and false hides it; the list itself is not touched.
     */
    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            noLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            noLoadingLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void handleResponse(JSONObject jsonObject, int actionId) {
        super.handleResponse(jsonObject, actionId);
        // Action 21 overwrites this with the value addUnitItem returns for each unit, so the
        // adapter gets the type of the last unit. For units with isbuy 1 then 0 it ends as 2.
        int type = 2;
        switch (actionId) {
            // Like 19, but only acts when notBuyCount is non-zero, and passes courseID instead of
            // the services bean.
            case 20:
                if (jsonObject.optInt("errcode") == 0) {
                    if (jsonObject.optInt("notBuyCount") != 0) {
                        if (jsonObject.has("list")) {
                            JSONArray list = jsonObject.optJSONArray("list");
                            if (list != null && list.length() > 0) {
                                Intent intent = new Intent(this, ConfirmationOrdersActivity.class);
                                // Only the first entry of the list is used to build the order.
                                SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                                //加id
                                CommodityData commodityData = new CommodityData();
                                commodityData.setCourseid(courseId);
                                commodityData.setPrice(listBean.getPrice());
                                commodityData.setCoursename("".equals(courseName) ? "" : courseName);
                                commodityData.setId(listBean.getMemberSystemid());
                                commodityData.setCostprice(listBean.getCostPrice());
                                commodityData.setValidity(listBean.getEndtime());
                                commodityData.setTitle(listBean.getTitle());
                                commodityData.setCover(listBean.getCoverUrl());
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseID", courseId);
                                intent.putExtra("commodityData", commodityData);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            // Member-goods reply requested by loadMembersByModule: the first item becomes the
            // CommodityData sent to the order screen together with the raw list bean.
            case 19:
                if (jsonObject.optInt("errcode") == 0) {
                    // courseName is saved from this reply, so every later order carries the name
                    // from the latest reply.
                    courseName = jsonObject.optString("courseName");
                    if (jsonObject.has("list")) {
                        JSONArray list = jsonObject.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            Intent intent = new Intent(this, ConfirmationOrdersActivity.class);
                            SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                            //加id
                            CommodityData commodityData = new CommodityData();
                            commodityData.setCourseid(courseId);
                            commodityData.setPrice(listBean.getPrice());
                            commodityData.setCoursename("".equals(courseName) ? "" : courseName);
                            commodityData.setId(listBean.getMemberSystemid());
                            commodityData.setCostprice(listBean.getCostPrice());
                            commodityData.setValidity(listBean.getEndtime());
                            commodityData.setTitle(listBean.getTitle());
                            commodityData.setCover(listBean.getCoverUrl());
                            intent.putExtra("fromid", 1);
                            intent.putExtra("commodityData", commodityData);
                            intent.putExtra("services", listBean);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 21:
                if (jsonObject.optInt("errcode") == 0) {
                    // The expiry line is written only when the server sends a non-empty validity.
                    if (!"".equals(jsonObject.optString("validity")) && jsonObject.optString("validity") != null) {
                        timeText.setText("(有效期至：" + jsonObject.optString("validity") + ")");
                    }
                    // This isbuy flag at the top of the reply switches the prompt the same way as
                    // permission states 1 and 2 do.
                    if(jsonObject.has("isbuy")){
                        if(jsonObject.optInt("isbuy")==1){
                            popwButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");
                        }else {
                            tipTextTop.setVisibility(View.VISIBLE);
                            popwButton.setVisibility(View.VISIBLE);
                            tipText.setText("考前押题在考前20天推出~");
                        }
                    }
                    FileLogger.logDebug("考前押题validity",jsonObject.optString("validity"));
                    if (jsonObject.has("unitlist")) {
                        JSONArray unitlist = jsonObject.optJSONArray("unitlist");
                        // An empty or missing unit list leaves the placeholder shown; only a
                        // non-empty list hides it.
                        if (unitlist != null && unitlist.length() > 0) {
                            setListVisible(false);
                            for (int i = 0; i < unitlist.length(); i++) {
                                try {
                                    JSONObject jsonObject1 = (JSONObject) unitlist.get(i);
                                    // A unit that fails to read is skipped, and the loop goes on
                                    // with the next one.
                                    type = addUnitItem(jsonObject1.optInt("isbuy"), jsonObject1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileLogger.logInfo(tag, "IsPurchasePaper:===ACTIONID_GETUNITLIST===== " + unitList + "\n");
                            // A new adapter is set after each load; onRestart clears the lists
                            // beforehand, so the rows are not doubled.
                            unitAdapter = new PreexamUnitAdapter(type, unitList, this);
                            questionListView.setAdapter(unitAdapter);
                        }
                    } else {
                        buyButton.setVisibility(View.VISIBLE);
                    }
                    // Old banners are dropped before new ones come from adList or loadAdList; if
                    // adList is absent the list stays empty and no message 32 is posted.
                    bannerList.clear();
                    if (jsonObject.has("adList")) {
                        try {
                            JSONArray adList = jsonObject.getJSONArray("adList");
                            if (adList.length() > 0) {
                                for (int i = 0; i < adList.length(); i++) {
                                    JSONObject res = adList.getJSONObject(i);
                                    bannerData = new Gson().fromJson(res.toString(), ViewPagerBanner.class);
                                    bannerList.add(bannerData);
                                }
                                handler.sendEmptyMessage(32);
                            } else {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                String app_category = sp.getString("App_category", null);
                                HomeSelectCourse select = new Gson().fromJson(app_category, HomeSelectCourse.class);
                                if (select != null) {
                                    loadAdList(select.getCategoryId() + "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // state "0" closes the screen, "1" and "2" allow purchase and pick one of two prompts,
            // and any other state forbids purchase. A reply without state leaves canPurchase as it
            // was.
            case 2056:// 判断用户考前压题权限
                if (jsonObject.optInt("errcode") == 0) {
                    endTimeId = jsonObject.optString("EndTimeId");
                    if (jsonObject.has("state")) {
                        if ("0".equals(jsonObject.optString("state"))) {// 目前该模块暂时没有配置
                            Toast toast = CustomToast.makeText(context, "目前此模块暂无配置，敬请期待。", Toast.LENGTH_SHORT);
                            toast.show();
                            canPurchase = false;
                            finish();
                        } else if ("1".equals(jsonObject.optString("state"))) {
                            popwButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");
                            canPurchase = true;
                        } else if ("2".equals(jsonObject.optString("state"))) {
                            tipTextTop.setVisibility(View.VISIBLE);
                            popwButton.setVisibility(View.VISIBLE);
                            tipText.setText("考前押题在考前20天推出~");
                            canPurchase = true;
                        } else if ("3".equals(jsonObject.optString("state"))) {
                            canPurchase = false;
                        } else {
                            canPurchase = false;
                        }
                    }
                }
                break;
            // On success of this action the limit dialog is closed.
            case 38183:
                if (jsonObject.optInt("errcode") == 0) {
                    CustomToast.makeText(context, "预约提醒成功!", Toast.LENGTH_LONG).show();
                    limitDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int actionId, int errCode, String errMsg) {
        super.onRequestError(actionId, errCode, errMsg);
        switch (actionId) {
            case 21:
                setListVisible(true);
                break;
        }
        if (errMsg.contains("course")) {
            CustomToast.makeText(context, "加载失败，请在首页下拉选择或添加课程后重试~", Toast.LENGTH_SHORT).show();
            tipText.setText("加载失败，请在首页下拉选择或添加课程后重试~");
        }
    }

    @Override
    protected void onRequestFinished(int actionId) {
        hideLoading();
        showNetError();
        setBannerVisible(false);
    }

    @SuppressLint("SetTextI18n")
    public int addUnitItem(int isbuy, final JSONObject item) {
        PreexamQuestionsListContentData preexamQuestionsListContentData = new PreexamQuestionsListContentData();
        int adapterType;
        if (isbuy == 1) {//已经购买
            adapterType = 3;
            buyButton.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.VISIBLE);
            preexamQuestionsListContentData.setTitle(item.optString("title"));
            // The count becomes display text with a suffix, so studyPeople 12 shows as "12已做".
            preexamQuestionsListContentData.setStudyPeople(item.optInt("studyPeople") + "已做");
            preexamQuestionsListContentData.setUnitid(item.optString("unitid"));
            preexamQuestionsListContentData.setIsbuy(item.optInt("isbuy"));
            preexamQuestionsListContentData.setUnitid(item.optString("unitid"));
            // unitList and rowClicks are appended at the same point so that index i in both refers
            // to the same row.
            unitList.add(preexamQuestionsListContentData);
            rowClicks.add(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Module 6 starts the paper only while canPurchase holds, and otherwise shows
                    // the time-limit dialog. Module 293 starts it with no check, and any other
                    // module type ignores the click.
                    if (moduleType == 6) {
                        if (canPurchase) {
                            selectedUnit = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                            Log.i(tag, "onItemClick: -----adapterView-----------" + String.valueOf(selectedUnit));
                            paperLauncher.startExam(selectedUnit.getUnitid());
                        } else {
                            showLimitTimeDialog();
                        }
                    } else if (moduleType == 293) {
                        selectedUnit = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                        Log.i(tag, "onItemClick: -----adapterView-----------" + String.valueOf(selectedUnit));
                        paperLauncher.startExam(selectedUnit.getUnitid());
                    }
                }
            });
        } else {
            adapterType = 2;
            buyButton.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            Log.i(tag, "IsPurchasePapers: 还没购买======= " + " PreexamQuestionsListContentData======== " + preexamQuestionsListContentData.toString());
            preexamQuestionsListContentData.setTitle(item.optString("title"));
            preexamQuestionsListContentData.setStudyPeople(item.optInt("studyPeople") + "已做");
            // A row that is not bought keeps only its title and count; its unitid is read from the
            // captured JSON item when the row is clicked.
            unitList.add(preexamQuestionsListContentData);
            rowClicks.add(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Guests are sent to log in; signed-in users get the buy dialog, which leads
                    // to the purchase flow.
                    if(!App.guestMode){
                        if (item.optString("unitid") != null) {
                            showBuyRequiredDialog(item.optString("unitid"));
                        } else {
                            showBuyRequiredDialog("");
                        }
                    }else {
                        LoginNavigator.toLogin(context);
                    }
                }
            });
        }
        // Each row is served by the handler added with it.
        questionListView.setOnItemClickListener((adapterView, view, i, l) -> rowClicks.get(i).onItemClick(adapterView, view, i, l));
        return adapterType;
    }

    /**
     * 获取会员商品列表
     *
     */
    private void loadMembersByModule() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("module", moduleType + "");
        param.put("market", App.market);
        param.put("courseid",courseId);
        param.put("uid", App.getUser(this).getUid());
        sendRequest(App.baseUrl + "/commodity/getMembersByModule", "【选课】根据模块id获取会员制商品列表", param, 19);
    }

    /**
     * 购买弹框动作
     */
    private void showBuyRequiredDialog(String unitId) {
        // Purchase confirmation: "购买" goes through onPurchaseRequested, so the canPurchase check
        // still applies, and cancelling only hides the loading indicator.
        showConfirmDialog(null, "该试卷需要购买才能做\n题，请先购买", "购买", new ConfirmDialog.DialogButtonListener() {
            @Override
            public void onClick(int resultCode, View v) {
                onPurchaseRequested();
            }
        }, "取消", new ConfirmDialog.DialogButtonListener() {
            @Override
            public void onClick(int resultCode, View v) {
                hideLoading();
            }
        });
    }

    /**
     * 广告条内容加载
     *
     * @param categoryId
     */
    @SuppressWarnings("deprecation")
    private void loadAdList(String categoryId) {
        // A missing course is sent as an empty string so the parameter is always present.
        if (courseId == null) {
            courseId = "";
        }
        // 参数：type、market、categoryid
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("type", "yatiBanner");
        param.put("market", App.market);
        param.put("categoryid", categoryId);
        param.put("courseid", courseId);
        showLoading(false);
        HttpUtil.request(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", param,
                response -> {
                    hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.optInt("errcode");
                        if (errCode == 0) {
                            ADMData data = new Gson().fromJson(response, ADMData.class);
                            if (data != null) {
                                // Each ad entry is copied field by field into a ViewPagerBanner,
                                // including its app-page ad type and module, which feed the same
                                // indicator as ads parsed from adList.
                                for (int i = 0; i < data.getList().size(); i++) {
                                    ViewPagerBanner bean = new ViewPagerBanner();
                                    bean.setImgLink(data.getList().get(i).getImg());
                                    bean.setUrlType(data.getList().get(i).getUrlType());
                                    bean.setLink(data.getList().get(i).getLink());
                                    bean.setTitle(data.getList().get(i).getTitle());
                                    bean.setCourseid(data.getList().get(i).getCourseid());
                                    bean.setTitle(data.getList().get(i).getTitle());
                                    ViewPagerBanner.AppPageBean appPageBean = new ViewPagerBanner.AppPageBean();
                                    appPageBean.setAdType(data.getList().get(i).getAppPage().getAdType());
                                    appPageBean.setModule(data.getList().get(i).getAppPage().getModule());
                                    bean.setAppPage(appPageBean);
                                    bannerList.add(bean);
                                }
                                // Posted only when the reply parses and has errcode 0; otherwise
                                // the banner area stays as onRequestFinished left it.
                                handler.sendEmptyMessage(32);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showNetError();
                });
    }

    /**
     * 显示时间不足弹窗
     */
    private void showLimitDaysDialog() {
        View limitDaysView = LayoutInflater.from(context).inflate(R.layout.dialog_limit_days, null);
        // The dialog is created only once, around the first view inflated. It is shared with
        // showLimitTimeDialog, so each of the two puts its own content in before showing it.
        if (limitDialog == null) {
            limitDialog = new CustomDialog(context, 0, 0, limitDaysView, R.style.MyDialogStyle);
        } else {
            limitDialog.setContentView(limitDaysView);
        }
        limitDaysView.findViewById(R.id.text_tips).setOnClickListener(v -> dismissLimitDaysDialog(v));
        // The go-buy button loads member goods straight away, without the canPurchase check in
        // onPurchaseRequested.
        limitDaysView.findViewById(R.id.text_go_buy).setOnClickListener(v -> onGoBuyClicked(v));
        limitDialog.show();
    }

    /**
     * Wired to the tips text of the limit-days dialog; it only closes the shared dialog.
     */
    final void dismissLimitDaysDialog(View view) {
        limitDialog.dismiss();
    }

    /**
     * Closes the dialog first, then requests the member goods (action 19), which open the order
     * screen.
     */
    final void onGoBuyClicked(View view) {
        limitDialog.dismiss();
        loadMembersByModule();
    }

    /**
     * 显示时间不足弹窗
     */
    private void showLimitTimeDialog() {
        View limitTimeView = LayoutInflater.from(context).inflate(R.layout.dialog_limit_time, null);
        if (limitDialog == null) {
            limitDialog = new CustomDialog(context, 0, 0, limitTimeView, R.style.MyDialogStyle);
        } else {
            limitDialog.setContentView(limitTimeView);
        }
        limitTimeView.findViewById(R.id.text_know).setOnClickListener(v -> onKnowClicked(v));
        limitDialog.show();
    }

    /**
     * Wired to the acknowledge text of the time-limit dialog; it only closes the shared dialog.
     */
    final void onKnowClicked(View view) {
        limitDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_buy:
                if(!App.guestMode){
                    onPurchaseRequested();
                }else {
                    LoginNavigator.toLogin(context);
                }
                break;
            case R.id.popw_btn:
                if(!App.guestMode){
                    onPurchaseRequested();
                }else {
                    LoginNavigator.toLogin(context);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
