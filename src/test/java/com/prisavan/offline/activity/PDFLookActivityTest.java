/*
 * Opens PDFLookActivity with pdfPath, pdfUrl and pdfName extras and checks three outcomes. A file
 * that already exists is shown at once. A missing file is fetched from the test server into
 * ytks/pdf under the files dir and then shown. A failed fetch, or neither path nor URL, leaves the
 * no-data view. open() builds the activity from the extras, and handoutFile() gives the place a
 * download is expected to be saved.
 */
package com.prisavan.offline.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PDFLookActivityTest extends AppTest {

    /**
     * Any of the three extras may be null; the last test passes null for both path and url.
     */
    private static PDFLookActivity open(String path, String url, String name) {
        Intent intent = new Intent().putExtra("pdfPath", path).putExtra("pdfUrl", url).putExtra("pdfName", name);
        return Robolectric.buildActivity(PDFLookActivity.class, intent).setup().get();
    }

    private static File handoutFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "ytks/pdf/" + name);
    }

    @Test
    public void aFileAlreadyThereIsShown() throws Exception {
        File file = File.createTempFile("handout", ".pdf");
        // Only a PDF header is written; the check rests on which views are visible.
        Files.write(file.toPath(), "%PDF-1.4\n".getBytes());
        PDFLookActivity act = open(file.getPath(), "", "讲义一");
        assertEquals("讲义一", ((TextView) act.findViewById(R.id.tetle_tv)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_pdfs).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void aMissingFileIsDownloadedThenShown() throws Exception {
        File file = handoutFile("jingji.pdf");
        // Deleting first forces the download branch even if an earlier run saved the file; the
        // result is ignored because the file may not exist.
        file.delete();
        PDFLookActivity act = open(null, server.url() + "/handout/jingji.pdf", "jingji.pdf");
        await(() -> act.findViewById(R.id.id_pdfs).getVisibility() == View.VISIBLE);
        // ISO-8859-1 maps each byte to one char, so the binary PDF read as text keeps its markers
        // for the string checks.
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Engineering Economics Handout) Tj") && pdf.endsWith("%%EOF\n"));
    }

    @Test
    public void aFailedDownloadToastsAndNoFileOrUrlSaysSo() {
        PDFLookActivity act = open(null, server.url() + "/handout/none.pdf", "none.pdf");
        // A 404 from the server shows as a toast containing the status code, and no file is saved.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast()).contains("404"));
        assertFalse(handoutFile("none.pdf").exists());
        assertEquals(View.VISIBLE, act.findViewById(R.id.no_data).getVisibility());

        // With neither path nor url, the no-data text is checked straight away, without waiting.
        PDFLookActivity empty = open(null, null, "none.pdf");
        assertEquals("暂无信息~", ((TextView) empty.findViewById(R.id.no_data_tv)).getText().toString());
    }
}
