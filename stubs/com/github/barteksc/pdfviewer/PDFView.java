/*
 * Plain stand-in for the PDF viewer library's PDFView, a renderer no registry serves in this
 * form (its API is called by obfuscated one-letter names). It has exactly the members the app
 * calls, each returning the view so the calls chain; the options are ignored. The file passed to
 * a(File) is shown by drawing its first page with android.graphics.pdf.PdfRenderer.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private File file;
    private Bitmap page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView a(File file) {
        this.file = file;
        page = null;
        return this;
    }

    public PDFView a(boolean b) {
        return this;
    }

    public PDFView b(boolean b) {
        return this;
    }

    public PDFView c(boolean b) {
        return this;
    }

    public PDFView d(boolean b) {
        return this;
    }

    public PDFView e(boolean b) {
        return this;
    }

    public PDFView a(int i) {
        return this;
    }

    public PDFView b(int i) {
        return this;
    }

    public PDFView a(String s) {
        return this;
    }

    public PDFView a(bh.a_2 listener) {
        return this;
    }

    public PDFView a(bh.c_2 listener) {
        return this;
    }

    public PDFView a(bj.a_2 listener) {
        return this;
    }

    public void a() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null && file != null && getWidth() > 0) {
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd);
                 PdfRenderer.Page first = renderer.openPage(0)) {
                int height = getWidth() * first.getHeight() / first.getWidth();
                page = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                first.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } catch (Exception e) {
                file = null;
            }
        }
        if (page != null) {
            canvas.drawBitmap(page, 0, 0, null);
        }
    }
}
