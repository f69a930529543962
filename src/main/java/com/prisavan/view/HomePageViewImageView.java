/*
 * Volley network image view that shows the image_placeholder drawable while an image is still
 * loading and again if loading fails. The two shorter constructors chain to the three-argument
 * one, so every construction path sets both placeholders.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.R;

/**
 * 首页广告图：加载中与失败时显示占位图
 */
public class HomePageViewImageView extends NetworkImageView {

    public HomePageViewImageView(Context context) {
        this(context, null);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultImageResId(R.drawable.image_placeholder);
        setErrorImageResId(R.drawable.image_placeholder);
    }
}
