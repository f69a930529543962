/*
 * Displays one PDF, chosen by intent extras. The file is taken from pdfPath if given, otherwise
 * from pdfName inside the app's files directory under ytks/pdf. An existing file is shown at once.
 * Otherwise, if pdfUrl is set, the file is downloaded to that location and shown on success; with
 * no URL, a placeholder message is shown instead.
 */
package com.prisavan.offline.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bh.c_2;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import downloader.DownloadListener2;
import downloader.FileDownloader;

public class PDFLookActivity extends BaseActivity {
    private PDFView pdfView;
    private String pdfUrl;
    private String pdfPath;
    private String pdfName;
    private View noDataView;
    private TextView noDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_look);
        if (getIntent() != null) {
            // Missing extras become empty strings, so the TextUtils.isEmpty checks below never see
            // null.
            pdfPath = getIntent().getStringExtra("pdfPath") == null ? "" : getIntent().getStringExtra("pdfPath");
            pdfUrl = getIntent().getStringExtra("pdfUrl") == null ? "" : getIntent().getStringExtra("pdfUrl");
            pdfName = getIntent().getStringExtra("pdfName") == null ? "" : getIntent().getStringExtra("pdfName");
        }
        initViews();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }
    private void initViews() {
        TextView titleText = findViewById(R.id.tetle_tv);
        if(!TextUtils.isEmpty(pdfName))
            titleText.setText(pdfName);
        pdfView = findViewById(R.id.id_pdfs);
        noDataView = findViewById(R.id.no_data);
        noDataTv = findViewById(R.id.no_data_tv);
        String dir = mContext.getFilesDir() + "/ytks/pdf/";
        File file;
        // A non-empty pdfPath takes precedence; otherwise pdfName "a.pdf" resolves to
        // filesDir/ytks/pdf/a.pdf.
        if (TextUtils.isEmpty(pdfPath)) {
            file = new File(dir, pdfName);
        } else file = new File(pdfPath);
        if (file.exists()) {
            loadPdf(file);
        } else {
            if (TextUtils.isEmpty(pdfUrl)) {
                noDataTv.setText("暂无信息~");
            } else {
                // The directory is created before downloading so the downloader can write the
                // target file into it.
                new File(dir).mkdirs();
                FileDownloader downloader = new FileDownloader(pdfUrl,
                        file, new DownloadListener2() {

                    @Override
                    public void onProgress(int total) {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The downloaded file is shown through the same path as a file already on
                        // disk.
                        loadPdf(file);
                    }

                    @Override
                    public void onError(String errMsg) {
                        // On failure, only a short toast with the error message is shown; the
                        // placeholder view stays visible.
                        Toast toast = Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }

                });
                downloader.start();
            }
        }
    }

    private void loadPdf(File file) {
        pdfView.a(file).a(true).d(false).b(true).a(0)
                .a(new bh.a_2() {
                    @Override
                    public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    }
                }).a(new c_2() {
                    @Override
                    public void a(int page) {
                    }
                }).c(false).a((String) null).a((bj.a_2) null).e(true).b(0).a();
        // Once the viewer is configured, the placeholder is hidden and the viewer is made visible.
        noDataView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(noDataView, View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pdfView, View.VISIBLE);
    }

}
