/*
 * Checks that ShareDialog uses the given view as its content. After show, that view's root must be
 * the dialog window's decor view.
 */
package app.sharedialog;

import android.app.Activity;
import android.widget.TextView;

import com.prisavan.AppTest;
import com.prisavan.activities.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShareDialogTest extends AppTest {

    @Test
    public void showsTheGivenViewAsItsContent() {
        Activity host = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView content = new TextView(host);
        ShareDialog dialog = new ShareDialog(host, content);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The same root shows that the view was attached inside this dialog's window, not inside
        // the host activity's window.
        assertSame(dialog.getWindow().getDecorView(), content.getRootView());
    }
}
