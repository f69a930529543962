/*
 * Lists the teachers from the commodityData argument. Each teacher gets an inflated item with a
 * head image loaded through the shared Volley image loader, a name and an introduction. The empty
 * tip shows when nothing was added: no arguments, no commodity, or a null or empty teacher list.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;

/**
 * 老师介绍：参数 commodityData 的授课老师（头像、姓名、简介）；没有老师信息时显示提示
 */
public class IntroductionTeachersFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction_teachers, container, false);
        LinearLayout teachersLayout = rootView.findViewById(R.id.teachers_ll);
        TextView emptyView = rootView.findViewById(R.id.teachers_empty_tv);
        CommodityData commodity = getArguments() == null ? null
                : (CommodityData) getArguments().getSerializable("commodityData");
        if (commodity != null && commodity.getTeacherList() != null) {
            for (CommodityData.TeacherListBean teacher : commodity.getTeacherList()) {
                // Inflated with the container as parent but not attached, so its layout params fit
                // the LinearLayout before the explicit addView.
                View item = inflater.inflate(R.layout.item_teacher, teachersLayout, false);
                ((NetworkImageView) item.findViewById(R.id.teacher_head_iv)).setImageUrl(teacher.getHeadImg(), App.imageLoader);
                ((TextView) item.findViewById(R.id.teacher_name_tv)).setText(teacher.getName());
                ((TextView) item.findViewById(R.id.teacher_intro_tv)).setText(teacher.getIntroduction());
                teachersLayout.addView(item);
            }
        }
        emptyView.setVisibility(teachersLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        return rootView;
    }
}
