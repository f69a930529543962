package com.prisavan.offline.fragment;

/**
 * 缓存中的讲义；列表与勾选同视频页
 */
public class MyCacheInHandoutFragment extends MyCacheInVoideFragment {

    @Override
    protected int itemCount() {
        return size(activity.pdfList);
    }

    @Override
    protected String itemTitle(int position) {
        return activity.pdfList.get(position).getTitle();
    }

    @Override
    protected int itemProgress(int position) {
        return activity.pdfList.get(position).getProgress();
    }
}
