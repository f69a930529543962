/*
 * Builds a flat list of catalog rows from the ChaptersAndLessons argument and shows it in a
 * ListView. Rows are indented by level, and the row whose vid equals the current kpid is
 * highlighted. The adapter holds the same rows list, so buildRows must run before the adapter is
 * created or be followed by notifyDataSetChanged. Clicks on open rows go to
 * MyCourseAvailableActivity or switch the lesson inside PlayChaptersAndLessonsActivity; clicks on
 * closed rows start SelectServicesActivity.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MyCourseAvailableActivity;
import com.prisavan.activities.PlayChaptersAndLessonsActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.LivePlayback;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节课目录：参数 chaptersAndLessons 的章、节、课时列表，正在播放的课时高亮；点击已购买或试学的
 * 课时切换播放（在课程学习页则打开播放页），未购买的去选择服务。isExpand 为 false 时只列章与节
 */
public class CatalogFragment extends Fragment {
    private String kpid;
    private String module;
    private final List<Row> rows = new ArrayList<>();
    private RowAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_catalog, container, false);
        ListView listView = rootView.findViewById(R.id.catalog_lv);
        // A missing Bundle becomes an empty one. kpid, module and the data are then null, so the
        // catalog shows as empty; isExpand defaults to true.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        kpid = args.getString("kpid");
        module = args.getString("module");
        buildRows((ChaptersAndLessons) args.getSerializable("chaptersAndLessons"), args.getBoolean("isExpand", true));
        // Visibility is decided once here; later changes to rows do not update it.
        rootView.findViewById(R.id.catalog_empty_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new RowAdapter(getContext(), rows);
        // A null kpid highlights nothing, since getView requires row.vid to be non-null and equal
        // to currentId.
        adapter.currentId = kpid;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(rows.get(position)));
        return rootView;
    }

    private void buildRows(ChaptersAndLessons data, boolean expand) {
        rows.clear();
        if (data == null || data.getList() == null) {
            return;
        }
        // Only grade "3" gives three levels; any other grade, including null, treats sections as
        // playable leaves.
        boolean threeLevels = "3".equals(data.getGrade());
        for (LivePlayback.ListBean chapter : data.getList()) {
            // Chapter rows never carry a vid and are always open, so clicks on them are ignored.
            rows.add(new Row(0, chapter.getOne(), null, true));
            if (chapter.getOnelist() == null) {
                continue;
            }
            for (LivePlayback.ListBean.OnelistBean section : chapter.getOnelist()) {
                if (!threeLevels) {
                    // In the two-level layout the section itself is a lesson row, with its own vid
                    // and access state.
                    rows.add(new Row(1, section.getTwo(), section.getVid(), isOpen(section.getIsbuy(), section.getIsfree())));
                    continue;
                }
                rows.add(new Row(1, section.getTwo(), null, true));
                // With expand false only chapters and sections appear. A chapter with two sections
                // of three lessons gives 9 rows expanded and 3 collapsed.
                if (!expand || section.getTwolist() == null) {
                    continue;
                }
                for (LivePlayback.ListBean.OnelistBean.TwolistBean lesson : section.getTwolist()) {
                    rows.add(new Row(2, lesson.getTitle(), lesson.getVid(), isOpen(lesson.getIsbuy(), lesson.getIsfree())));
                }
            }
        }
    }

    private static boolean isOpen(String isbuy, String isfree) {
        // Open when bought or free; only the exact string "1" counts, so null or "0" means closed.
        return "1".equals(isbuy) || "1".equals(isfree);
    }

    private void onRowClick(Row row) {
        // Group rows have a null vid and do nothing on click.
        if (row.vid == null) {
            return;
        }
        // Closed rows go to service selection with the row's vid as nodeid; courseId is null when
        // App has no current course.
        if (!row.open) {
            // 未购买：去选择服务，回到播放页时刷新目录
            startActivity(new Intent(getContext(), SelectServicesActivity.class)
                    .putExtra("fromid", 4)
                    .putExtra("nodeid", row.vid)
                    .putExtra("courseId", App.getInstance().currentCourse == null ? null : App.getInstance().currentCourse.getId())
                    .putExtra("module", module));
            return;
        }
        // MyCourseAvailableActivity gets every open click, even on the row already playing.
        // PlayChaptersAndLessonsActivity reacts only to a different vid, and any other host does
        // nothing.
        if (getActivity() instanceof MyCourseAvailableActivity) {
            ((MyCourseAvailableActivity) getActivity()).openLesson(row.vid);
        } else if (getActivity() instanceof PlayChaptersAndLessonsActivity && !row.vid.equals(kpid)) {
            // The highlight is updated before the activity is asked to load the new video.
            kpid = row.vid;
            adapter.currentId = kpid;
            adapter.notifyDataSetChanged();
            ((PlayChaptersAndLessonsActivity) getActivity()).loadVideoInfo(kpid);
        }
    }

    /**
     * 目录的一行：层级（0 起）、标题、视频id（分组行为 null）、能否观看
     */
    static class Row {
        final int level;
        final String title;
        final String vid;
        final boolean open;
        /**
         * Always -1 for rows built by buildRows, which uses only the four-argument constructor.
         */
        final int group;

        Row(int level, String title, String vid, boolean open) {
            this(level, title, vid, open, -1);
        }

        Row(int level, String title, String vid, boolean open, int group) {
            this.level = level;
            this.title = title;
            this.vid = vid;
            this.open = open;
            this.group = group;
        }
    }

    /**
     * 目录行：按层级缩进，分组行加粗，正在播放的高亮，不能观看的标注
     */
    static class RowAdapter extends BaseAdapter {
        private final Context context;
        private final List<Row> rows;
        String currentId;

        RowAdapter(Context context, List<Row> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every property below is set on each call to clear state left
            // by another row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_catalog, parent, false);
            }
            Row row = rows.get(position);
            TextView textView = convertView.findViewById(R.id.catalog_item_tv);
            textView.setText(row.open ? row.title : row.title + "（需购买）");
            // The indent is (12 + 16 × level) dp converted to pixels: level 2 at density 3.0 gives
            // 3 × 44 = 132 px.
            int pad = (int) (context.getResources().getDisplayMetrics().density * (12 + 16 * row.level));
            textView.setPadding(pad, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            textView.setTypeface(null, row.vid == null ? Typeface.BOLD : Typeface.NORMAL);
            boolean playing = row.vid != null && row.vid.equals(currentId);
            textView.setSelected(playing);
            // Colour priority: the playing row first, then open rows, then closed rows in gray.
            textView.setTextColor(ContextCompat.getColor(context, playing ? R.color.colorPrimary
                    : row.open ? R.color.text_dark : R.color.text_gray));
            return convertView;
        }
    }
}
