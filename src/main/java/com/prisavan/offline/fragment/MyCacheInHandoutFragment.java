/*
 * Reuses the video cache fragment's list, edit-mode selection and free-space footer, but backs
 * every row with the activity's pdfList alone. Positions therefore map straight to pdfList
 * indexes, and a tap outside edit mode opens PDFLookActivity with the file's save path and title.
 */
package com.prisavan.offline.fragment;

import android.content.Intent;

import com.prisavan.offline.activity.PDFLookActivity;

/**
 * 缓存中的讲义；列表与勾选同视频页，点击查看讲义
 */
public class MyCacheInHandoutFragment extends MyCacheInVoideFragment {

    @Override
    protected int itemCount() {
        // size treats a null pdfList as empty, so the list shows its empty view.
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

    @Override
    protected void open(int position) {
        startActivity(new Intent(activity, PDFLookActivity.class).putExtra("pdfPath", activity.pdfList.get(position).getFileSavePath())
                .putExtra("pdfName", itemTitle(position)));
    }
}
