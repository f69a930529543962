/*
 * Shows a composite question one sub-question at a time. The current index is kept on the
 * QuestionNew itself through getCurSubQuestionIndex and setCurSubQuestionIndex, and the previous
 * and next buttons step it by one. Each valid index change swaps in a child fragment chosen by the
 * sub-question's enginemode, numbered index + 1 so its title carries the sub-question number.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;

import java.util.List;

/**
 * 综合题：逐个显示小题（上一小题/下一小题），每个小题按题型用对应的作答碎片
 */
public class GroupOBJFragmentNew extends QuestionFragmentBase {
    private TextView indexView;

    public static GroupOBJFragmentNew newInstance(QuestionNew question) {
        // Index 0 marks this as a top-level question rather than a numbered sub-question.
        return withQuestion(new GroupOBJFragmentNew(), question, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_obj, container, false);
        indexView = view.findViewById(R.id.group_index);
        // Steps that would leave the range are ignored by setSubQuestionIndex, so the buttons do
        // nothing at either end.
        view.findViewById(R.id.group_prev).setOnClickListener(v -> setSubQuestionIndex(question.getCurSubQuestionIndex() - 1));
        view.findViewById(R.id.group_next).setOnClickListener(v -> setSubQuestionIndex(question.getCurSubQuestionIndex() + 1));
        // Shows whatever index the question currently holds, which also builds the first child
        // fragment.
        setSubQuestionIndex(question.getCurSubQuestionIndex());
        return view;
    }

    /**
     * 显示第 index 个小题（从 0 起），越界时不变
     */
    public void setSubQuestionIndex(int index) {
        List<QuestionNew> subs = question.getSubquestionList();
        // A null list or an out-of-range index leaves both the stored index and the display
        // unchanged.
        if (subs == null || index < 0 || index >= subs.size()) {
            return;
        }
        question.setCurSubQuestionIndex(index);
        // Before the view exists, only the stored index changes; onCreateView calls this again to
        // show it.
        if (indexView == null) {
            return;
        }
        // Example: index 0 of 5 sub-questions reads 第1小题 / 共5题.
        indexView.setText("第" + (index + 1) + "小题 / 共" + subs.size() + "题");
        QuestionNew sub = subs.get(index);
        QuestionFragmentBase fragment;
        // enginemode 1 to 4 select single choice, multiple choice, judgement and subject
        // answering; any other value shows the unsupported-type notice.
        switch (sub.getEnginemode()) {
            case 1:
                fragment = SingleChoiceFragmentNew.newInstance(sub, index + 1);
                break;
            case 2:
                fragment = MultipleChoiceFragmentNew.newInstance(sub, index + 1);
                break;
            case 3:
                fragment = JudgementFragmentNew.newInstance(sub, index + 1);
                break;
            case 4:
                fragment = SubjectFragmentNew.newInstance(sub, index + 1);
                break;
            default:
                fragment = ErrorQuestionTypeFragmentNew.newInstance();
                break;
        }
        // The child fragment manager ties the sub-question page to this fragment, and replace
        // drops the previous page. commitAllowingStateLoss lets the swap run even after state has
        // been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.group_container, fragment).commitAllowingStateLoss();
    }
}
