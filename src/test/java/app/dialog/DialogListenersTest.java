/*
 * Tests two dialogs hosted in a FeedbackActivity. Clicking an AdvertisementDialog's image starts
 * an activity whose data is the banner link and dismisses the dialog, and its cancel button also
 * dismisses it. For TokutenCardDialog, updateTokutenView(false) shows the no-coupon view and true
 * shows the coupon view, and both the commit button and the close button dismiss the sheet.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prisavan.AppTest;
import com.prisavan.R;
import com.prisavan.activities.FeedbackActivity;
import com.prisavan.bean.ViewPagerBanner;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DialogListenersTest extends AppTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a new host
     * activity.
     */
    private final Activity host = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

    @Test
    public void advertisementOpensItsLinkOrIsCancelled() {
        ViewPagerBanner banner = new ViewPagerBanner();
        // The image is fetched from the test server that AppTest provides.
        banner.setImgLink(server.url() + "/img/ad.png");
        banner.setLink("https://example.com/sale");
        banner.setUrlType("1");
        AdvertisementDialog ad = new AdvertisementDialog(host, banner);
        ad.show();
        ad.findViewById(R.id.id_dialog_image).performClick();
        // The click is expected to have started an activity whose data string is exactly the
        // banner link.
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals("https://example.com/sale", link.getDataString());
        assertFalse(ad.isShowing());

        // A new dialog is built here because the first one was dismissed by the click.
        ad = new AdvertisementDialog(host, banner);
        ad.show();
        ad.findViewById(R.id.id_dialog_cancel).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void couponSheetSwitchesItsViewsAndClosesByEitherButton() {
        TokutenCardDialog sheet = new TokutenCardDialog(host);
        sheet.show();
        sheet.updateTokutenView(false);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.id_no_tokuten).getVisibility());
        // id_hava_tokuten is expected to be GONE, not just invisible, while the no-coupon view
        // shows.
        assertEquals(View.GONE, sheet.findViewById(R.id.id_hava_tokuten).getVisibility());
        sheet.findViewById(R.id.no_tokuten_commit).performClick();
        assertFalse(sheet.isShowing());

        // The same sheet is shown again after being dismissed, so showing it again and switching
        // views must still work.
        sheet.show();
        sheet.updateTokutenView(true);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.id_hava_tokuten).getVisibility());
        sheet.findViewById(R.id.id_close).performClick();
        assertFalse(sheet.isShowing());
    }
}
