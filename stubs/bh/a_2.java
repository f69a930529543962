/*
 * Stand-in for an obfuscated listener type of the PDF viewer library (a renderer no registry
 * serves in this form); only the member the app implements. The stand-in PDFView never calls it.
 */
package bh;

import android.graphics.Canvas;

public interface a_2 {
    void a(Canvas canvas, float f, float f2, int i);
}
