package com.prisavan.fragments;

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

/**
 * 讲义：参数 motionVideoData 的讲义地址（kejianurl）在页面内打开；没有讲义时显示提示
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
        } else {
            emptyView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
        return rootView;
    }
}
