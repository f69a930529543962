/*
 * Shows a course description in a WebView. The HTML comes from the commodity's wap_coursedetail
 * when a commodityData argument exists, and otherwise from the commodityDetails string argument.
 * The chosen markup is wrapped in a page that scales images to full width and sets a 40px body
 * font, then loaded as UTF-8 data.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.common.HtmlUtils;

/***
 * 课程详情
 */
public class CourseIntroductionFragment extends BaseFragmentNew {

    private CommodityData commodity;
    private WebView webView;
    private View viewInflate;
    private String details;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; in the commodity branch below, the WebView gets new layout
        // params.
        viewInflate = inflater.inflate(R.layout.fragment_course_introduction, null, false);
        commodity = (CommodityData) getArguments().getSerializable("commodityData");
        details = getArguments().getString("commodityDetails");
        //加载课程详情
        loadCourseDetail();
        return viewInflate;
    }

    /***
     * 加载课程详情
     */
    private void loadCourseDetail() {
        // Stays empty when there is no commodity and no details, so the page holds only the
        // wrapper.
        String html = "";
        webView = viewInflate.findViewById(R.id.course_introduction);
        if (commodity != null) {
            html = HtmlUtils.formatHtml(commodity.getWap_coursedetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The new RelativeLayout params fill the parent, with a top margin of dimen_6_dip;
            // they are applied only when a commodity is present.
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
        } else {
            if (!TextUtils.isEmpty(details)) {
                html = HtmlUtils.formatHtml(details);
            }
        }
        //包装为完整的html页面
        String pre = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;" +
                "padding:0;" +
                "font-size:" + 40 + "px" + "'>";
        String end = "</body></html>";
        String htmlAll = pre + html + end;
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen, which is why the 40px font appears smaller on the device.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 构建webview----详情
        webView.loadDataWithBaseURL(null, htmlAll, "text/html", "UTF-8", null);
        VdsAgent.loadDataWithBaseURL((View) webView, null, htmlAll, "text/html", "UTF-8", null);
    }
}
