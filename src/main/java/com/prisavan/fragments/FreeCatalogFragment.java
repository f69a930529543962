/*
 * Builds the free-trial catalog list from the fragment arguments and hands a tapped video to the
 * play activity. Grouped data in freeVideo takes precedence, giving a header row per group
 * followed by that group's videos; otherwise the flat videoList gives only video rows with group
 * -1. The shared RowAdapter marks the row whose id equals kpid. expandIndex scrolls the list to a
 * group, and a tap sets needRefresh before asking PlayFreeVideoActivity to load the chosen video.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.R;
import com.prisavan.activities.PlayFreeVideoActivity;
import com.prisavan.bean.FreeVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费试听目录：参数 freeVideo（分组）或 videoList（不分组）的视频，正在播放的（kpid）高亮；
 * 点击切换播放，并让播放页在新视频加载后刷新页面（needRefresh）
 */
public class FreeCatalogFragment extends Fragment {
    /* 播放页据此在视频详情返回后重建讲义与目录 */
    public boolean needRefresh;
    /**
     * Positions in this list are the ListView positions, and the click handler reads rows by
     * position.
     */
    private final List<CatalogFragment.Row> rows = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_catalog, container, false);
        ListView listView = rootView.findViewById(R.id.catalog_lv);
        // With no arguments every lookup below gives null or its default, so no rows are built and
        // the empty tip shows.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        FreeVideo freeVideo = (FreeVideo) args.getSerializable("freeVideo");
        FreeVideo.ListBean videoList = (FreeVideo.ListBean) args.getSerializable("videoList");
        // The fragment can create its view again while keeping this field, so without the clear
        // the rows would be added twice.
        rows.clear();
        if (freeVideo != null && freeVideo.getList() != null) {
            for (int i = 0; i < freeVideo.getList().size(); i++) {
                FreeVideo.ListBean group = freeVideo.getList().get(i);
                // A null group is skipped, but the loop index still advances, so group numbers
                // stay equal to positions in the server list.
                if (group == null) {
                    continue;
                }
                rows.add(new CatalogFragment.Row(0, group.getTitle(), null, true, i));
                addVideos(group, i);
            }
        } else if (videoList != null) {
            addVideos(videoList, -1);
        }
        rootView.findViewById(R.id.catalog_empty_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        CatalogFragment.RowAdapter adapter = new CatalogFragment.RowAdapter(getContext(), rows);
        adapter.currentId = args.getString("kpid");
        listView.setAdapter(adapter);
        int expandIndex = args.getInt("expandIndex", -1);
        for (int i = 0; i < rows.size(); i++) {
            // Selects the group's header, because each header is added before its videos. For
            // example, with groups of 2 and 3 videos and expandIndex 1, row 3 is selected.
            // Flat-list rows carry group -1, so they never match.
            if (expandIndex >= 0 && rows.get(i).group == expandIndex) {
                listView.setSelection(i);
                break;
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            CatalogFragment.Row row = rows.get(position);
            // Header rows have no video id, and the video already playing and hosts other than the
            // play page are ignored.
            if (row.vid == null || row.vid.equals(adapter.currentId) || !(getActivity() instanceof PlayFreeVideoActivity)) {
                return;
            }
            needRefresh = true;
            ((PlayFreeVideoActivity) getActivity()).loadVideoDetail(row.vid, row.group);
        });
        return rootView;
    }

    private void addVideos(FreeVideo.ListBean group, int groupIndex) {
        if (group.getVideoList() == null) {
            return;
        }
        for (FreeVideo.ListBean.Video video : group.getVideoList()) {
            // Videos under a header get 1 as the first argument, and flat videos get 0, the same
            // value headers get.
            rows.add(new CatalogFragment.Row(groupIndex >= 0 ? 1 : 0, video.getTitle(), video.getId(), true, groupIndex));
        }
    }
}
