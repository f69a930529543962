/*
 * Pages through a paper of questions in a ViewPager. The Paper arrives as a Serializable extra
 * together with course, unit, type and title extras, and each page fragment is created from its
 * position alone. currentIndex follows the selected page. A loading dialog stays up from creation
 * until onCurrentQuestionReady is called.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.QuestionNew;

import java.io.Serializable;
import java.util.List;

/**
 * 做题页：持有 ExamLauncher 取来的试卷，每道题一页 QuestionFragmentNew，左右滑动切换
 */
public class QuestionAct extends BaseActivity {
    /**
     * Public so other classes can reach the paper; if it is null or has a null list, onCreate
     * finishes the activity.
     */
    public Paper paper;
    /**
     * courseId and type are read by QuestionFragmentBase and forwarded when it opens a
     * knowledge-point video.
     */
    public String courseId;
    public String unitId;
    /* 模块类型，随取题请求发出 */
    public String type;
    /* 当前显示的题目下标 */
    public int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question);
        paper = (Paper) getIntent().getSerializableExtra("paper");
        courseId = getIntent().getStringExtra("courseId");
        unitId = getIntent().getStringExtra("unitId");
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.question_title)).setText(getIntent().getStringExtra("title"));
        // With no question list there is nothing to page, so the activity closes before the pager
        // is set up.
        if (paper == null || paper.getQuestionList() == null) {
            finish();
            return;
        }
        ViewPager pager = findViewById(R.id.question_pager);
        // FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the
        // rest; the count is the question list's size.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return QuestionFragmentNew.newInstance(position);
            }

            @Override
            public int getCount() {
                return paper.getQuestionList().size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page selections update it, so it stays 0 until the user leaves the first
                // page.
                currentIndex = position;
            }
        });
        // 第一题详情加载完成（onCurrentQuestionReady）前显示加载框
        showLoading(true);
    }

    /**
     * 当前页的题目详情已加载
     */
    public void onCurrentQuestionReady() {
        dismissLoading();
    }

    /**
     * 一份试卷：试卷号与题目列表
     */
    public static class Paper implements Serializable {
        private String paperid;
        private List<QuestionNew> questionList;

        public String getPaperid() {
            return paperid;
        }

        public List<QuestionNew> getQuestionList() {
            return questionList;
        }
    }
}
