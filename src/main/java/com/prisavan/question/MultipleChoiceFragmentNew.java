/*
 * Multiple-choice answering: one CheckBox per option, labelled with its id and text. The shared
 * submit button collects the checked ids in option order, locks the controls, and has the base
 * class judge the answer.
 */
package com.prisavan.question;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prisavan.bean.QuestionNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选题：勾选若干项后提交，判对错并显示解析
 */
public class MultipleChoiceFragmentNew extends QuestionFragmentBase {

    public static MultipleChoiceFragmentNew newInstance(QuestionNew question, int index) {
        return withQuestion(new MultipleChoiceFragmentNew(), question, index);
    }

    @Override
    protected void buildOptions(LinearLayout container) {
        List<String> texts = optionTexts();
        // Ids are requested for the same count as the texts, so each box has exactly one id.
        final List<String> ids = optionIds(texts.size());
        final List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(ids.get(i) + ". " + texts.get(i));
            boxes.add(box);
            container.addView(box);
        }
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(v -> {
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    // Comma-joined in option order; A and C checked gives "A,C". showAnswer
                    // normalizes before comparing, so order and separators do not affect the
                    // result.
                    answer.append(answer.length() > 0 ? "," : "").append(ids.get(i));
                }
            }
            // An empty selection is rejected with a toast, and nothing is locked, so the user can
            // still pick.
            if (answer.length() == 0) {
                showToast("请选择答案");
                return;
            }
            for (CheckBox box : boxes) {
                box.setEnabled(false);
            }
            // Disabling the boxes and the button makes the submitted answer final.
            submitButton.setEnabled(false);
            showAnswer(answer.toString(), true);
        });
    }
}
