/*
 * Fallback page for question types the app cannot render. It builds a single padded TextView in
 * code, and because newInstance sets no arguments, the base class's question stays null and goes
 * unused.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 无法识别的题型：只显示提示
 */
public class ErrorQuestionTypeFragmentNew extends QuestionFragmentBase {

    public static ErrorQuestionTypeFragmentNew newInstance() {
        return new ErrorQuestionTypeFragmentNew();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        // 16 dp converted to pixels with the screen density, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText("暂不支持该题型，请升级到最新版本后作答");
        return view;
    }
}
