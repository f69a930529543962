/*
 * Free-text answering: a multi-line input plus the shared submit button relabelled to show the
 * reference answer. The typed text is passed along but, with judge false, never compared.
 */
package com.prisavan.question;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisavan.bean.QuestionNew;

/**
 * 问答题：写下答案后查看参考答案与解析
 */
public class SubjectFragmentNew extends QuestionFragmentBase {

    public static SubjectFragmentNew newInstance(QuestionNew question, int index) {
        return withQuestion(new SubjectFragmentNew(), question, index);
    }

    @Override
    protected void buildOptions(LinearLayout container) {
        final EditText input = new EditText(getActivity());
        input.setHint("请输入你的答案");
        input.setMinLines(4);
        container.addView(input);
        submitButton.setText("查看解析");
        submitButton.setVisibility(View.VISIBLE);
        // The button stays enabled, so each tap rebuilds and shows the analysis again.
        submitButton.setOnClickListener(v -> showAnswer(input.getText().toString(), false));
    }
}
