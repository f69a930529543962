/*
 * Shows one question of the hosting QuestionAct's paper as a page, looking it up by the index
 * passed in the arguments and filling in the page counter and heading. Display runs through
 * handler message 1. If the question's details are already loaded, it swaps in the child fragment
 * that matches the question's struct or engine mode; otherwise it asks the server for them. The
 * response listener parses the main question, and for a composite question it sends follow-up
 * requests for the other sub questions. Each response marks the question loaded and posts message
 * 1 again, so the child fragment appears once every sub question has its statistics. The loadType
 * field is shared by all requests and read when each response arrives; error code 20004 opens a
 * blocking login dialog.
 */
package com.prisavan.question;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.FileLogger;
import app.common.HttpUtil;
import app.common.JsonMapParser;

/**
 * 题目主界面
 */

public class QuestionFragmentNew extends BaseFragmentNew {

    /**
     * 题目界面
     */
    private QuestionAct activity;
    //加载类型；1.加载题目详情 2.加载综合题里面的小题
    private int loadType;
    //题目
    private QuestionNew question;
    //当前显示的题目UI碎片
    private QuestionFragmentBase currentFragment;
    //当前题目在题目列表中的下标值
    public int questionIndex = 0;

    /**
     * One error listener serves every request this fragment sends; it reports the failure and does
     * not retry.
     */
    private QuestionFragmentNew.QuestionErrorListener errorListener = new QuestionErrorListener();
    /**
     * Replaced on each loadQuestion call; each instance keeps the question that was current when
     * its request was built, and setHasLoadDetail in onResponse acts on that instance.
     */
    private QuestionLoadListener loadListener;
    //当前显示的是第几页题目
    private TextView curQuestionView;
    //当前试题为综合题时显示的标题
    private TextView titleOthersView;

    /**
     * Holds the branchque array from the latest composite response that had one; each such
     * response overwrites it.
     */
    private JSONArray branchQuestions;

    //直接创建新碎片
    public static QuestionFragmentNew newInstance(int index) {
        // The index travels in the arguments so that initFromArguments can read it back in
        // onCreate, including when the framework recreates the fragment.
        QuestionFragmentNew fragment = new QuestionFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从传递过来的参数中得到相应的数据
        initFromArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnew, null);
        curQuestionView = view.findViewById(R.id.cur_question);
        titleOthersView = view.findViewById(R.id.id_title_others);
        //没有题目数据时返回
        if(question == null){
            // Without a question, which happens when the activity or its paper was missing in
            // onCreate, the page backs out of the activity but still returns the view.
            activity.onBackPressed();
            return view;
        }
        //获取题型名称
        String quetypename = question.getQuetypename();
        //当前第几页
        curQuestionView.setVisibility(View.VISIBLE);
        //总题数
        view.findViewById(R.id.total_question).setVisibility(View.VISIBLE);
        // The counter is one-based: index 0 shows "1", and with 20 questions the total reads
        // "/20".
        curQuestionView.setText(String.valueOf(questionIndex + 1));
        String curQuestiontext = "/"+ activity.paper.getQuestionList().size();
        TextView total = view.findViewById(R.id.total_question);
        total.setText(curQuestiontext);
        // A struct of 2 shows the composite heading instead of the type name; with three sub
        // questions it reads "  综合题  共三题".
        if(question.getStruct() == 2){
            view.findViewById(R.id.unit_name).setVisibility(View.GONE);
            titleOthersView.setVisibility(View.VISIBLE);
            if(question.getSubquestionList() != null && question.getSubquestionList().size() > 0){
                String titleText = "  综合题  共" + toChineseNumber(question.getSubquestionList().size()) + "题";
                titleOthersView.setText(titleText);
            }
        }else{
            view.findViewById(R.id.unit_name).setVisibility(View.VISIBLE);
            titleOthersView.setVisibility(View.GONE);
            if(activity.paper != null){
                TextView quetypeview = view.findViewById(R.id.unit_name);
                quetypeview.setText(quetypename);
            }
        }
        // Starts the load-or-show cycle; the message is queued on the handler, so it is handled
        // after onCreateView has returned.
        handler.obtainMessage(1).sendToTarget();
        return view;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroyView() {
        // Removes every child fragment, one transaction each, before the view goes away;
        // commitAllowingStateLoss lets this run after state was saved, and any failure is only
        // printed.
        try {
            List<Fragment> localFragmentList = getChildFragmentManager().getFragments();
            for (Fragment frag : localFragmentList) {
                if (frag != null) {
                    getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    //初始化数据
    private void initFromArguments() {
        // The host is cast to QuestionAct, so any other host activity throws here; the question is
        // looked up only when a paper exists.
        activity = (QuestionAct)getActivity();
        questionIndex = getArguments().getInt("index");
        if(activity != null && activity.paper != null){
            question = activity.paper.getQuestionList().get(questionIndex);
        }
    }

    /**
     * 加载题目详情
     */
    private void loadQuestion(String qid, int loadType) {
        // Without a course id no request is sent and the page stays without details; loadType is
        // set only after this check, so a skipped call leaves the previous mode in place.
        if (activity.courseId == null) {
            return;
        }
        // The listener reads this field when a response arrives, not when the request is sent, so
        // the mode that applies is whichever loadQuestion call ran last.
        this.loadType = loadType;
        FileLogger.logDebug(tag,"loadQuestion 加载试题 " + (questionIndex + 1));
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("courseid", activity.courseId);
        map.put("unitid", activity.unitId);
        map.put("qid", qid);
        // A paper without an id is sent with an empty paperid rather than leaving the key out.
        map.put("paperid", activity.paper.getPaperid() != null ? activity.paper.getPaperid() : "");
        map.put("videosource", "aly");
        map.put("type", activity.type);
        map.put("market", App.market);
        loadListener = new QuestionLoadListener(question);
        HttpUtil.sendRequest(context, tag, App.serverUrl + "/question/loadQuestion",
                "【考点练习】获取试题", map, loadListener, errorListener);
    }

    /**
     * 网络异常监听器
     */
    class QuestionErrorListener implements Response.ErrorListener {

        QuestionFragmentNew fragment = QuestionFragmentNew.this;

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.dismissLoading();
            // The loading indicator is always dismissed, but the toast appears only while the
            // fragment is added, visible and not being removed or detached.
            if(!fragment.isAdded() || fragment.isRemoving() || fragment.isDetached() || fragment.isHidden()){
                return;
            }
            fragment.showToast(R.string.network_error);
        }
    }

    /**
     * 加载试题监听器
     */
    class QuestionLoadListener implements Response.Listener{

        private QuestionNew question;

        public QuestionLoadListener(QuestionNew question){
            this.question = question;
        }

        @Override
        public void onResponse(Object response) {
            try {
                JSONObject json = new JSONObject(response.toString());
                // optInt yields 0 when errcode is absent, so such a response counts as success;
                // codes other than 0 and 20004 give no feedback at all.
                int errcode = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if (errcode == 0) {
                    JSONObject data = null;
                    //获取主试题
                    data = json.optJSONArray("mainque").optJSONObject(0);
                    //获取分支题目
                    JSONArray branchQuestions = json.optJSONArray("branchque");
                    if(loadType == 1){
                        //加载题目详情
                        if(QuestionFragmentNew.this.question.getStruct() == 1){
                            // A struct of 1 is a single question: the data goes straight into it,
                            // and the next handler message shows it.
                            parseQuestion(data, QuestionFragmentNew.this.question);
                            question.setHasLoadDetail(true);
                            handler.obtainMessage(1).sendToTarget();
                        }else{
                            //综合题
                            int subQuestionCount = 0;
                            // The sub question whose qid equals the outer question's qid takes the
                            // main data. Every other sub question that appears in branchque gets
                            // its own type-2 request, so a composite with three sub questions
                            // sends two more requests, and each one sets loadType to 2.
                            for(QuestionNew subQuestion : QuestionFragmentNew.this.question.getSubquestionList()){
                                subQuestionCount++;
                                if(subQuestion.getQid().equals(QuestionFragmentNew.this.question.getQid())){
                                    parseQuestion(data, subQuestion);
                                }else{
                                    if(branchQuestions != null && branchQuestions.length() > 0){
                                        QuestionFragmentNew.this.branchQuestions = branchQuestions;
                                        for(int i = 0; i < branchQuestions.length(); i++){
                                            JSONObject branchQue = branchQuestions.optJSONObject(i);
                                            if(subQuestion.getQid().equals(branchQue.optString("qid"))){
                                                loadQuestion(branchQue.optString("qid"), 2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // A single sub question needs no follow-up request, so it is marked
                            // loaded here; with more, the type-2 responses do this.
                            if(subQuestionCount == 1){
                                //综合题只有一道小题
                                question.setHasLoadDetail(true);
                                handler.obtainMessage(1).sendToTarget();
                            }
                        }
                    }else{
                        //加载综合题小题
                        for(QuestionNew subQuestion : QuestionFragmentNew.this.question.getSubquestionList()){
                            // Only the sub question whose qid matches the returned qid is filled.
                            // Marking the question loaded after each partial response is tolerated
                            // because the handler waits until every sub question has statistics.
                            if(subQuestion.getQid().equals(data.optString("qid"))){
                                parseQuestion(data, subQuestion);
                            }
                        }
                        question.setHasLoadDetail(true);
                        handler.obtainMessage(1).sendToTarget();
                    }
                } else if (errcode == 20004) {
                    try {
                        // The dialog needs an attached activity; if building it throws, the
                        // exception is only printed.
                        showLoginDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The error message goes through the handler instead of being shown inline.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(R.string.unknown_json);
                    }
                });
            }
        }

        /**
         * 解析试题
         * @param questionObj 试题json
         */
        private void parseQuestion(JSONObject questionObj, QuestionNew question) {
            // optString returns an empty string for a missing key, so these fields end up as empty
            // strings rather than null. This matters for statistics, which the handler treats as
            // the sign that a question is loaded.
            question.setCollectstate(questionObj.optString("collectstate") == null ? "" : questionObj.optString("collectstate"));
            question.setEnginemode(questionObj.optInt("enginemode"));
            question.setStruct(questionObj.optInt("struct"));
            // A missing fenzhi becomes NaN via optDouble; a missing enginemode or struct becomes
            // 0.
            question.setFenzhi(questionObj.optDouble("fenzhi"));
            question.setNotecontent(questionObj.optString("notecontent") == null ? "" : questionObj.optString("notecontent"));
            question.setQuetypename(questionObj.optString("quetypename") == null ? "" : questionObj.optString("quetypename"));
            question.setStatistics(questionObj.optString("statistics") == null ? "" : questionObj.optString("statistics"));
            try {
                JSONArray zhishidians = questionObj.optJSONArray("zhishidian");
                if(zhishidians != null){
                    StringBuffer zhishidian = new StringBuffer();
                    StringBuffer knowcontent = new StringBuffer();
                    int size = zhishidians.length();
                    // The knowpoint and knowpointcode values are joined with newlines between
                    // entries, so "A" and "B" give "A\nB"; no newline follows the last index.
                    for(int i = 0; i < size; i++){
                        JSONObject zhishidianobj = zhishidians.getJSONObject(i);
                        if (zhishidianobj.has("knowpoint")) {
                            zhishidian.append(zhishidianobj.optString("knowpoint"));
                            if (i < size - 1)
                                zhishidian.append("\n");
                        }
                        if (zhishidianobj.has("knowpointcode")) {
                            knowcontent.append(zhishidianobj.optString("knowpointcode"));
                            if (i < size - 1)
                                knowcontent.append("\n");
                        }
                        // These three are overwritten for every entry, so the last zhishidian
                        // entry's values are the ones kept.
                        question.setLastposition(zhishidianobj.optString("lastposition").trim());
                        question.setVid(zhishidianobj.optString("vid").trim());
                        question.setVideocode(zhishidianobj.optString("videocode").trim());
                    }
                    question.setZhishidian(zhishidian.toString());
                    question.setKnowcontent(knowcontent.toString());
                }
            }catch (Exception e){
                // A failure here is only printed, and parsing carries on with content.
                e.printStackTrace();
            }
            // content holds a further JSON string, which is parsed into a map.
            Map<String, Object> maps = JsonMapParser.parse(questionObj.optString("content"));
            if (maps == null || maps.get("Title") == null) {
                // Without a Title a toast is shown and the content fields below keep whatever
                // values they had before.
                Toast.makeText(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
                return;
            }
            // String.valueOf turns a missing key into the text "null", not an empty string.
            question.setTitle(String.valueOf(maps.get("Title")));
            question.setUnitId(String.valueOf(maps.get("UnitId")));
            question.setqGuid(String.valueOf(maps.get("QGuid")));
            question.setStem(String.valueOf(maps.get("Stem")));
            question.setExtent(String.valueOf(maps.get("Extent")));
            question.setThisType(String.valueOf(maps.get("ThisType")));
            question.setPageCode(String.valueOf(maps.get("PageCode")));
            question.setExplanation(String.valueOf(maps.get("Explanation")));
            question.setOption(String.valueOf(maps.get("Option")));
            question.setOptionIDs(String.valueOf(maps.get("OptionID")));
            question.setOptionList(String.valueOf(maps.get("OptionList")));
        }
    }

    /**
     * Reads the digits from left to right and gives each the unit at index len-1-i. For 23, the
     * first digit gives "二十" and the second "三", so the result is "二十三". For 105, "一百" comes
     * first; the zero is followed by "5", so one "零" is added, and the result is "一百零五". A
     * negative number fails at Integer.valueOf on the minus sign.
     */
    public String toChineseNumber(int num) {
        String[] units = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
        char[] numArray = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");
            boolean isZero = n == 0;
            String unit = units[(len - 1) - i];
            if (isZero) {
                // Consecutive zeros collapse to one "零" and trailing zeros append nothing, e.g. 10
                // gives "一十" and 100 "一百"; a leading digit is never zero, so val[i - 1] exists.
                if ('0' == val[i - 1] || String.valueOf(val, i, len - i).matches("0+")) {
                    continue;
                } else {
                    sb.append(numArray[n]);
                }
            } else {
                sb.append(numArray[n]);
                sb.append(unit);
            }
        }
        return sb.toString();
    }

    /**
     * 异步处理器，处理题目详情的加载与显示
     */
    private Handler handler = new Handler() {
        // Built without a Looper argument, so messages run on the thread that created the
        // fragment; both onCreateView and the response listener post message 1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message is dropped unless the paper exists, the index is within the list
                    // and the question is set.
                    if (activity.paper != null && questionIndex >= 0 && questionIndex <= activity.paper.getQuestionList().size() - 1 && question != null) {
                        //加载当前页详情，修改当前的试题详情
                        if (question.isHasLoadDetail()) {
                            if(question.getStruct() == 2){
                                // A composite counts as ready only when every sub question's
                                // statistics is non-null, which parseQuestion always sets; until
                                // then the handler returns and a later type-2 response posts
                                // again.
                                boolean subQuestionNoContent = false;
                                for(int i = 0; i < question.getSubquestionList().size(); i++){
                                    if(question.getSubquestionList().get(i).getStatistics() == null){
                                        subQuestionNoContent = true;
                                        break;
                                    }
                                }
                                if(subQuestionNoContent){
                                    return;
                                }
                            }
                            // The isAdded check keeps child transactions off a detached fragment;
                            // only the page at the activity's currentIndex tells the activity it
                            // is ready.
                            if (isAdded()) {
                                if (questionIndex == activity.currentIndex) {
                                    activity.onCurrentQuestionReady();
                                }
                                showOptionFragment();
                            }
                        } else {
                            // Not loaded yet, so details are requested; the response posts message
                            // 1 again, and that time the branch above runs.
                            loadQuestion(question.getQid(), 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示答案试题碎片
     */
    private void showOptionFragment() {
        // A composite always gets the group fragment whatever its enginemode. Otherwise modes 1 to
        // 4 each pick a fragment, and any other value shows the error fragment and is logged.
        // replace keeps a single child in the container, and currentFragment tracks it for
        // setSubQuestionIndex.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(question.getStruct() == 2){
            GroupOBJFragmentNew fragment = GroupOBJFragmentNew.newInstance(question);
            currentFragment = fragment;
            ft.replace(R.id.lyt_title_option, fragment);
        }else{
            switch (question.getEnginemode()) {
                case 1:// 单选题
                    SingleChoiceFragmentNew mSingleChoiceFragmentNew = SingleChoiceFragmentNew.newInstance(question, 0);
                    currentFragment = mSingleChoiceFragmentNew;
                    ft.replace(R.id.lyt_title_option, mSingleChoiceFragmentNew);
                    break;
                case 2:// 多选题
                    MultipleChoiceFragmentNew mMultipleChoiceFragmentNew = MultipleChoiceFragmentNew.newInstance(question, 0);
                    currentFragment = mMultipleChoiceFragmentNew;
                    ft.replace(R.id.lyt_title_option, mMultipleChoiceFragmentNew);
                    break;
                case 3:// 判断题
                    JudgementFragmentNew mJudgementFragmentNew = JudgementFragmentNew.newInstance(question, 0);
                    currentFragment = mJudgementFragmentNew;
                    ft.replace(R.id.lyt_title_option, mJudgementFragmentNew);
                    break;
                case 4:// 问答题
                    SubjectFragmentNew mSubjectFragmentNew = SubjectFragmentNew.newInstance(question, 0);
                    currentFragment = mSubjectFragmentNew;
                    ft.replace(R.id.lyt_title_option, mSubjectFragmentNew);
                    break;
                default:
                    // 无法识别的试题类型，显示错误试题类型
                    ErrorQuestionTypeFragmentNew errorQuestionTypeFragmentNew = ErrorQuestionTypeFragmentNew.newInstance();
                    currentFragment = errorQuestionTypeFragmentNew;
                    ft.replace(R.id.lyt_title_option, errorQuestionTypeFragmentNew);
                    FileLogger.logDebug(tag,"showQuestion 显示试题错误：未知试题引擎-- " + question.getEnginemode());
                    break;
            }
        }
        // commitAllowingStateLoss lets the swap happen from a network callback after the activity
        // saved its state, at the cost of that change not being saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Goes to the group fragment when one is shown; otherwise, for instance before any child
     * exists, the index is stored on the question.
     */
    public void setSubQuestionIndex(int index){
        if(currentFragment != null && currentFragment instanceof GroupOBJFragmentNew){
            ((GroupOBJFragmentNew)currentFragment).setSubQuestionIndex(index);
        }else{
            question.setCurSubQuestionIndex(index);
        }
    }

    /**
     * Swaps the question without reloading or redrawing; the next handler message works with the
     * new one.
     */
    public void setQuestion(QuestionNew question){
        this.question = question;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to each child fragment, skipping null entries in the list
        // getFragments returns.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 显示强制登陆弹窗
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context);
        // The dialog ignores back presses and outside touches, so only its two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature must come before setContentView, which is called further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            if (Objects.requireNonNull(getActivity()).getWindowManager() != null) {
                Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog window is sized to the full display.
                lp.height = display.getHeight(); // 设置高度
                lp.width = display.getWidth(); // 设置宽度
                window.setAttributes(lp);
            }
        }

        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login chooser and closes the dialog, leaving the question page in
                // place.
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog finishes the hosting activity as well.
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
