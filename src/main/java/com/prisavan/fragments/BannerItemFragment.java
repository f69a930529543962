/*
 * Shows one banner page. newInstance packs a ViewPagerBanner, a layout resource and an isMainAct
 * string into the arguments, and onCreate reads them back. onCreateView inflates that layout,
 * loads the banner image into its R.id.imageView, and makes a tap open the banner through
 * JumpHelper. The layout passed in must contain a HomePageViewImageView with that id.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;

import app.common.AdClickListener;
import app.common.JumpHelper;

public class BannerItemFragment extends BaseFragmentNew {

    private ViewPagerBanner banner;
    private int layoutRes;
    private String isMainAct;

    public static BannerItemFragment newInstance(ViewPagerBanner banner, @LayoutRes int layoutRes,String isMainAct) {
        BannerItemFragment fragment = new BannerItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("url", banner);
        args.putInt("LayoutRes", layoutRes);
        args.putString("isMainAct",isMainAct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The banner is stored under the key "url", matching newInstance. Without arguments it
            // stays null.
            banner = (ViewPagerBanner) getArguments().getSerializable("url");
            layoutRes = getArguments().getInt("LayoutRes");
            isMainAct = getArguments().getString("isMainAct");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, null);
        HomePageViewImageView imageView = view.findViewById(R.id.imageView);
        // An empty or null image link leaves the view without an image, but the tap still opens
        // the banner.
        if (!TextUtils.isEmpty(banner.getImgLink())) {
            imageView.setImageUrl(banner.getImgLink(), App.imageLoader);
        }

        // Passes the context field from BaseFragmentNew.
        bindClick(context, imageView, banner);

        return view;
    }

    /**
     * Public, so the same jump can be attached to any HomePageViewImageView and banner. The tap
     * uses the context passed in, not the fragment's own.
     */
    public void bindClick(Context context, HomePageViewImageView imageView, ViewPagerBanner ad) {
        imageView.setOnClickListener(new AdClickListener() {
            @Override
            public void onViewClick(View v) {
                // Each tap builds a new JumpParam from the banner captured here.
                JumpHelper.getInstance().jump(context, new JumpParam(ad));
            }
        });
    }
}
