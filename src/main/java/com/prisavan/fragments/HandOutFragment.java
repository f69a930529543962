/*
 * Shows the handout for the video passed as motionVideoData and picks one of three views from its
 * URL. An empty URL shows only the empty tip. A URL ending in .pdf, in any letter case, hides the
 * WebView and shows a panel whose buttons open PDFLookActivity or hand the file to DownloadHelper
 * for caching. Any other URL loads inside the WebView.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavan.R;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.offline.activity.PDFLookActivity;

import download.DownloadHelper;

/**
 * 讲义：参数 motionVideoData 的讲义地址（kejianurl）在页面内打开，PDF 讲义可查看或缓存；没有讲义时显示提示
 */
public class HandOutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_handout, container, false);
        WebView webView = rootView.findViewById(R.id.handout_wv);
        View emptyView = rootView.findViewById(R.id.handout_empty_tv);
        MotionVideoData videoData = getArguments() == null ? null
                : (MotionVideoData) getArguments().getSerializable("motionVideoData");
        String url = videoData == null ? null : videoData.getKejianurl();
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (url.toLowerCase().endsWith(".pdf")) {
            // PDF 讲义在 PDFLookActivity 中查看，也可缓存到我的缓存
            webView.setVisibility(View.GONE);
            rootView.findViewById(R.id.handout_pdf_ll).setVisibility(View.VISIBLE);
            // The last path segment is used both as the viewer title and as the cache file name.
            String name = Uri.parse(url).getLastPathSegment();
            rootView.findViewById(R.id.handout_pdf_tv).setOnClickListener(v -> startActivity(new Intent(getActivity(), PDFLookActivity.class)
                    .putExtra("pdfUrl", url).putExtra("pdfName", name)));
            rootView.findViewById(R.id.handout_cache_tv).setOnClickListener(v -> DownloadHelper.downloadHandout(getActivity(), url, name));
        } else {
            emptyView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // With a plain WebViewClient, links open inside this WebView instead of starting an
            // external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
        return rootView;
    }
}
