/*
 * Shows one pop-up ad page. newInstance packs an ad list entry, a layout resource and a position
 * into the arguments. onCreate copies the entry's image, link, URL type, course id, title and
 * app-page fields into a ViewPagerBanner, and onCreateView inflates the given layout and wires it.
 * Tapping the image hands that banner to JumpHelper. Tapping the close view reports the position
 * to the Callback given to setListener, so setListener has to be called before a close tap can be
 * handled.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;

import app.common.AdClickListener;
import app.common.JumpHelper;
import listener.Callback;

/**
 * 弹屏广告
 */
public class AMFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one setting covers every instance. It is read in initViews, so a change only
     * affects views built after it.
     */
    public static boolean showCloseButton = true;
    private View rootView;
    private ADMData.ListBean listBean;
    private ViewPagerBanner banner = new ViewPagerBanner();
    private int layoutRes;
    private Callback listener;
    /**
     * Position given to newInstance, passed back unchanged through Callback.onClose.
     */
    private int index;
    /**
     * Filled from the entry's app page only when that is non-null. Otherwise the banner still gets
     * this empty AppPageBean, not null.
     */
    ViewPagerBanner.AppPageBean appPage = new ViewPagerBanner.AppPageBean();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. Without them, listBean stays null and layoutRes and
        // index stay 0.
        if (getArguments() != null) {
            listBean = (ADMData.ListBean) getArguments().getSerializable("data");
            if (listBean != null) {
                banner.setImgLink(listBean.getImg());
                banner.setLink(listBean.getLink());
                banner.setUrlType(listBean.getUrlType());
                banner.setCourseid(listBean.getCourseid());
                banner.setTitle(listBean.getTitle());
                if (listBean.getAppPage() != null) {
                    appPage.setModule(listBean.getAppPage().getModule());
                    appPage.setAdType(listBean.getAppPage().getAdType());
                }
                banner.setAppPage(appPage);
            }
            layoutRes = getArguments().getInt("LayoutRes");
            index = getArguments().getInt("index");
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_am, null, false);
        rootView = inflater.inflate(layoutRes, null);
        initViews();
        return rootView;
    }

    public static AMFragment newInstance(ADMData.ListBean listBean, @LayoutRes int layoutRes, int index) {
        AMFragment fragment = new AMFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", listBean);
        args.putInt("LayoutRes", layoutRes);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        final HomePageViewImageView imageView = rootView.findViewById(R.id.id_image);
        // Reads the image from listBean, not from banner. After onCreate both hold the same link.
        imageView.setImageUrl(listBean.getImg(), App.imageLoader);
        // The close view is shown or hidden by the static flag, but it gets the click listener
        // either way.
        if (showCloseButton) {
            rootView.findViewById(R.id.id_close).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_close).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.id_close).setOnClickListener(this);
        // AdClickListener hands clicks to onViewClick, which opens the ad through openAd with the
        // banner built in onCreate.
        imageView.setOnClickListener(new AdClickListener() {
            @Override
            public void onViewClick(View v) {
                openAd(v);
            }
        });
    }

    final void openAd(View v) {
        JumpHelper.getInstance().jump(getContext(), new JumpParam(banner));
    }

    @Override
    public void onClick(View view) {
        // Sends the stored position to the callback so the caller knows which ad was closed.
        if (view.getId() == R.id.id_close) {
            listener.onClose(index);
        }
    }
}
