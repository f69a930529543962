/*
 * Lists the host MyCacheInActivity's cached items through the overridable itemCount, itemTitle,
 * itemProgress and open hooks, so a subclass can swap the data source without touching the list
 * code. Rows form one flat index space: positions below videoList's size come from videoList, and
 * the rest come from zhanshiList shifted by that size. Edit mode and the selection live in the
 * activity. A tap either opens the item or toggles its position there, then the list and the
 * activity are both refreshed.
 */
package com.prisavan.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.question.QuestionVideoAct;

import java.io.File;

/**
 * 缓存中的视频：先列出普通视频，后接展视视频；点击离线播放，编辑模式下点击勾选；底部显示存储的剩余空间
 */
public class MyCacheInVoideFragment extends BaseFragmentNew {
    /**
     * Set by a cast in onCreateView, so any host other than MyCacheInActivity fails there; the
     * activity owns the cached lists, editMode and the selection.
     */
    protected MyCacheInActivity activity;
    /**
     * Null until onCreateView runs; refreshList checks for that.
     */
    private BaseAdapter adapter;
    private TextView freeSpaceView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MyCacheInActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_my_cache_list, container, false);
        ListView listView = view.findViewById(R.id.cache_list);
        listView.setEmptyView(view.findViewById(R.id.cache_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return itemCount();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself; row data is read through the hooks instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their old state, so every field below is reset on each bind,
                // including checkbox visibility and its checked state.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache, parent, false);
                }
                CheckBox check = convertView.findViewById(R.id.cache_check);
                check.setVisibility(activity.editMode ? View.VISIBLE : View.GONE);
                // The checked state comes from the activity's selection, not from the CheckBox, so
                // a recycled row cannot carry a stale tick.
                check.setChecked(activity.isSelected(position));
                ((TextView) convertView.findViewById(R.id.cache_title)).setText(itemTitle(position));
                ((TextView) convertView.findViewById(R.id.cache_progress)).setText("已缓存 " + itemProgress(position) + "%");
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        freeSpaceView = view.findViewById(R.id.cache_free_space);
        showFreeSpace();
        // Outside edit mode a tap opens the item; in edit mode it only toggles the row's position
        // in the activity's selection.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (!activity.editMode) {
                open(position);
                return;
            }
            if (activity.isSelected(position)) {
                // Boxing the position removes that value. With a List, remove(int) would remove by
                // index instead: for a selection of [5, 2], tapping row 2 must leave [5].
                activity.selectedPositions.remove(Integer.valueOf(position));
            } else {
                activity.selectedPositions.add(position);
            }
            // Redraws the checkboxes, then calls the activity's updateSelectionUi so it can react
            // to the new selection.
            refreshList();
            activity.updateSelectionUi();
        });
        return view;
    }

    /**
     * Does nothing before onCreateView has built the adapter. It also rereads free space, because
     * downloads and deletions change it.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showFreeSpace();
        }
    }

    /**
     * 底部一行：缓存所在存储的可用空间与总空间
     */
    private void showFreeSpace() {
        // Space is measured on the volume holding getFilesDir(): usable space for this app, then
        // the volume's total size, both turned into readable units by formatFileSize.
        File dir = activity.getFilesDir();
        freeSpaceView.setText("手机存储：剩余 " + Formatter.formatFileSize(activity, dir.getUsableSpace())
                + " / 共 " + Formatter.formatFileSize(activity, dir.getTotalSpace()));
    }

    /**
     * 离线播放缓存的视频
     */
    protected void open(int position) {
        // Maps the flat position onto the two lists; with 3 videos and 2 zhanshi items, position 4
        // is zhanshiList index 1. The file is played locally through the isLocal flag.
        int videos = size(activity.videoList);
        String path = position < videos ? activity.videoList.get(position).getFileSavePath()
                : activity.zhanshiList.get(position - videos).getFileSavePath();
        startActivity(new Intent(activity, QuestionVideoAct.class).putExtra("isLocal", true)
                .putExtra("videoPath", path).putExtra("title", itemTitle(position)));
    }

    /**
     * Null lists count as zero rows; the handout subclass overrides this with pdfList.
     */
    protected int itemCount() {
        return size(activity.videoList) + size(activity.zhanshiList);
    }

    protected String itemTitle(int position) {
        int videos = size(activity.videoList);
        return position < videos ? activity.videoList.get(position).getTitle()
                : activity.zhanshiList.get(position - videos).getTitle();
    }

    protected int itemProgress(int position) {
        int videos = size(activity.videoList);
        return position < videos ? activity.videoList.get(position).getProgress()
                : activity.zhanshiList.get(position - videos).getProgress();
    }

    /**
     * Null-safe size shared with the subclass: 0 for a null list.
     */
    static int size(java.util.List<?> list) {
        return list == null ? 0 : list.size();
    }
}
