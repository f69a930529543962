/*
 * Judgement question that answers exactly like single choice and only supplies a default pair of
 * options.
 */
package com.prisavan.question;

import com.prisavan.bean.QuestionNew;

import java.util.Arrays;
import java.util.List;

/**
 * 判断题：作答方式同单选，没有给出选项时用“对/错”两项
 */
public class JudgementFragmentNew extends SingleChoiceFragmentNew {

    public static JudgementFragmentNew newInstance(QuestionNew question, int index) {
        return withQuestion(new JudgementFragmentNew(), question, index);
    }

    @Override
    protected List<String> optionTexts() {
        List<String> texts = super.optionTexts();
        // Only an empty parsed list triggers the default. The ids still come from optionIds, so
        // they are A and B unless exactly two OptionIDs are given.
        return texts.isEmpty() ? Arrays.asList("对", "错") : texts;
    }
}
