/*
 * Base for the answering fragments. withQuestion stores the question and sub-question number both
 * on the instance and in the arguments, and onCreate reloads them from the arguments. onCreateView
 * builds the title from stem, number and title, then calls the buildOptions hook, which subclasses
 * fill using optionTexts and optionIds parsed from the question's JSON strings. After an answer,
 * subclasses call showAnswer, which compares normalized answers, shows the analysis and, when a
 * video code exists, links to QuestionVideoAct with extras taken from the QuestionAct host.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 作答碎片的基类：显示题干与题目，子类在 buildOptions 中放入作答控件，作答后 showAnswer 显示答案与解析
 */
public class QuestionFragmentBase extends BaseFragmentNew {
    /**
     * When null, onCreateView returns the bare layout and buildOptions never runs.
     */
    protected QuestionNew question;
    /* 综合题中的小题序号（从 1 起），0 表示不是小题 */
    protected int index;
    protected Button submitButton;
    private TextView analysisView;
    private View videoView;

    /**
     * Generic so each factory returns its concrete type. The field is also set directly, so the
     * question is present even before onCreate.
     */
    static <T extends QuestionFragmentBase> T withQuestion(T fragment, QuestionNew question, int index) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("index", index);
        fragment.setArguments(args);
        fragment.question = question;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments replace the field; a fragment created without arguments keeps whatever the
        // field already holds.
        if (getArguments() != null) {
            question = (QuestionNew) getArguments().getSerializable("question");
            index = getArguments().getInt("index");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_option, container, false);
        // Without a question, only the empty layout is shown.
        if (question == null) {
            return view;
        }
        StringBuilder title = new StringBuilder();
        // The title is the stem, a blank line, "(index) " for sub-questions, then the title; stem
        // S, index 2 and title T give "S\n\n(2) T".
        if (hasText(question.getStem())) {
            title.append(question.getStem()).append("\n\n");
        }
        if (index > 0) {
            title.append("(").append(index).append(") ");
        }
        title.append(hasText(question.getTitle()) ? question.getTitle() : "");
        ((TextView) view.findViewById(R.id.q_title)).setText(title.toString());
        submitButton = view.findViewById(R.id.q_submit);
        analysisView = view.findViewById(R.id.q_analysis);
        videoView = view.findViewById(R.id.q_video);
        // Runs last, after submitButton, analysisView and videoView are found, because subclasses
        // and showAnswer use them.
        buildOptions((LinearLayout) view.findViewById(R.id.q_options));
        return view;
    }

    /**
     * 放入作答控件
     */
    protected void buildOptions(LinearLayout container) {
    }

    /**
     * 选项内容（OptionList 的 JSON 数组）
     */
    protected List<String> optionTexts() {
        // Empty for a missing value, the text "null", or malformed JSON.
        return parseArray(question.getOptionList());
    }

    /**
     * 选项号（OptionID 的 JSON 数组），缺少时按 A、B、C… 编号
     */
    protected List<String> optionIds(int count) {
        List<String> ids = parseArray(question.getOptionIDs());
        // Given ids are used only when their count equals the option count; otherwise letters
        // start at A, so 4 options with no OptionIDs give A, B, C, D.
        if (ids.size() != count) {
            ids = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ids.add(String.valueOf((char) ('A' + i)));
            }
        }
        return ids;
    }

    /**
     * 显示正确答案、作答对错与解析
     *
     * @param judge 是否判对错（问答题只给参考答案）
     */
    protected void showAnswer(String answer, boolean judge) {
        StringBuilder sb = new StringBuilder();
        // A missing correct answer shows as empty, and then only an answer that normalizes to
        // empty counts as correct.
        String option = hasText(question.getOption()) ? question.getOption() : "";
        if (judge) {
            // Compares normalized strings, so "a, c" matches "C,A".
            sb.append("正确答案：").append(option).append("    你的答案：").append(answer)
                    .append(normalize(option).equals(normalize(answer)) ? "  回答正确" : "  回答错误");
        } else {
            sb.append("参考答案：").append(option);
        }
        if (hasText(question.getExplanation())) {
            sb.append("\n解析：").append(question.getExplanation());
        }
        if (hasText(question.getZhishidian())) {
            sb.append("\n考点：").append(question.getZhishidian());
        }
        analysisView.setText(sb.toString());
        analysisView.setVisibility(View.VISIBLE);
        // 考点有视频时，视频解析打开该视频
        if (hasText(question.getVideocode())) {
            // The host must be QuestionAct; its courseId and type go out with the question's vid,
            // its videocode as the path, and the knowledge point as the title.
            QuestionAct act = (QuestionAct) getActivity();
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnClickListener(v -> startActivity(new Intent(act, QuestionVideoAct.class)
                    .putExtra("vid", question.getVid()).putExtra("videoPath", question.getVideocode())
                    .putExtra("title", question.getZhishidian()).putExtra("courseid", act.courseId).putExtra("model", act.type)));
        }
    }

    /**
     * Keeps only letters and digits, upper-cased and sorted, so order, case, commas and spaces are
     * ignored; "c, a" becomes "AC". Duplicates are kept.
     */
    private static String normalize(String answer) {
        StringBuilder sb = new StringBuilder();
        for (char c : answer.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        char[] chars = sb.toString().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /**
     * Null, the empty string and the literal text "null" all count as no text.
     */
    static boolean hasText(String s) {
        return !TextUtils.isEmpty(s) && !"null".equals(s);
    }

    /**
     * Each element is read with optString. A parse failure is printed and yields an empty list.
     */
    private static List<String> parseArray(String json) {
        List<String> list = new ArrayList<>();
        if (!hasText(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
