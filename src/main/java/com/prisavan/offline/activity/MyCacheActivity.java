/*
 * Screen listing every cached item with its progress. onResume reloads the video and handout
 * records from their managers and the showcase videos from ClientBootstrap, then refills one
 * adapter in a fixed order: videos, showcase videos, handouts. progressText maps a list position
 * back to its record using the same order. The entry row shows the counts and opens
 * MyCacheInActivity with the three lists as they stood at the last resume.
 */
package com.prisavan.offline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import org.xutils.ex.DbException;

import java.util.ArrayList;

import client.ClientBootstrap;

/**
 * 我的缓存：列出已缓存的视频（含展视视频）与讲义，“缓存中”一栏带着这些列表打开 MyCacheInActivity 管理；回到本页时重新读取
 */
public class MyCacheActivity extends BaseActivity {
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<>();
    private ArrayList<ZhanShiDownloadInfo> zhanshiList = new ArrayList<>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_cache);
        ListView listView = findViewById(R.id.my_cache_list);
        listView.setEmptyView(findViewById(R.id.my_cache_empty));
        // getView adds the progress text to the row whose title the base adapter has already
        // filled.
        adapter = new ArrayAdapter<String>(this, R.layout.item_cache, R.id.cache_title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.cache_progress)).setText(progressText(position));
                return view;
            }
        };
        listView.setAdapter(adapter);
        findViewById(R.id.my_cache_in_entry).setOnClickListener(v -> {
            Intent intent = new Intent(this, MyCacheInActivity.class);
            intent.putParcelableArrayListExtra("video", videoList);
            intent.putParcelableArrayListExtra("pdf", pdfList);
            intent.putParcelableArrayListExtra("zhanshivideo", zhanshiList);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a read throws, the list keeps its previous contents; before any successful read that
        // is the empty list.
        try {
            videoList = VideoDownloadManager.getInstance().getDownloads();
            pdfList = PdfDownloadManager.getInstance().getDownloads();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Initialized on every resume before its downloads are read.
        ClientBootstrap.getInstance().init(this);
        zhanshiList = ClientBootstrap.getInstance().getDownloads();
        // The order of these three loops must match progressText, or rows would show another
        // item's progress.
        adapter.clear();
        for (DownloadVideoInfo info : videoList) {
            adapter.add("[视频] " + info.getTitle());
        }
        for (ZhanShiDownloadInfo info : zhanshiList) {
            adapter.add("[视频] " + info.getTitle());
        }
        for (DownloadPDFInfo info : pdfList) {
            adapter.add("[讲义] " + info.getTitle());
        }
        ((TextView) findViewById(R.id.my_cache_in_entry)).setText("缓存中    视频 " + (videoList.size() + zhanshiList.size())
                + " · 讲义 " + pdfList.size());
    }

    private String progressText(int position) {
        int videos = videoList.size();
        // Example: with 2 videos, 1 showcase video and 3 handouts, position 4 is past 2 and past
        // 3, so it reads handout 4 - 2 - 1 = 1.
        int progress = position < videos ? videoList.get(position).getProgress()
                : position < videos + zhanshiList.size() ? zhanshiList.get(position - videos).getProgress()
                : pdfList.get(position - videos - zhanshiList.size()).getProgress();
        return "已缓存 " + progress + "%";
    }
}
