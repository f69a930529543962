/*
 * Single-choice answering, also used by judgement questions: options become RadioButtons in one
 * RadioGroup. The first check locks every button and sends that option's id to showAnswer for
 * judging.
 */
package com.prisavan.question;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prisavan.bean.QuestionNew;

import java.util.List;

/**
 * 单选题：选中一项即判对错并显示解析
 */
public class SingleChoiceFragmentNew extends QuestionFragmentBase {

    public static SingleChoiceFragmentNew newInstance(QuestionNew question, int index) {
        return withQuestion(new SingleChoiceFragmentNew(), question, index);
    }

    @Override
    protected void buildOptions(LinearLayout container) {
        final RadioGroup group = new RadioGroup(getActivity());
        List<String> texts = optionTexts();
        final List<String> ids = optionIds(texts.size());
        for (int i = 0; i < texts.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1, and the listener maps them back with checkedId - 1; the third button
            // has id 3 and answers with ids.get(2).
            button.setId(i + 1);
            button.setText(ids.get(i) + ". " + texts.get(i));
            group.addView(button);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < g.getChildCount(); i++) {
                // Disabling every child blocks a second pick, so the answer is judged once.
                g.getChildAt(i).setEnabled(false);
            }
            showAnswer(ids.get(checkedId - 1), true);
        });
        container.addView(group);
    }
}
