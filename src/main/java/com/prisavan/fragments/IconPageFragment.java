/*
 * Shows one page of the icon box as a four-column grid of module icons built in code, with no
 * layout file. A tap maps the tapped view to its position and starts ModuleJumper with that
 * model's module and title.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Model;

import java.util.ArrayList;
import java.util.List;

import app.common.ModuleJumper;
import app.course.ModuleAdapter;

/**
 * 图标盒子的一页：四列模块图标，点击打开模块
 */
public class IconPageFragment extends Fragment {
    private List<Model> models = new ArrayList<>();
    private MainActivity mainActivity;

    /**
     * The system uses this constructor when it recreates the fragment; the models list is then
     * empty and no activity is stored.
     */
    public IconPageFragment() {
    }

    @SuppressLint("ValidFragment")
    public IconPageFragment(List<Model> models, MainActivity mainActivity) {
        this.models = models;
        this.mainActivity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        ModuleAdapter adapter = new ModuleAdapter(models);
        adapter.setOnModuleClickListener(new ModuleAdapter.OnModuleClickListener() {
            @Override
            public void onItemClick(View view) {
                int position = recyclerView.getChildLayoutPosition(view);
                // Falls back to the host activity when no MainActivity was passed in, as after a
                // recreation.
                MainActivity activity = mainActivity != null ? mainActivity : (MainActivity) getActivity();
                // getChildLayoutPosition gives the adapter position of the tapped view, and that
                // position indexes the same models list the adapter was built from.
                new ModuleJumper(models.get(position).getModule(), models.get(position).getTitle(), activity).jump();
            }

            @Override
            public void onItemLongClick(View view) {
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
