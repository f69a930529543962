/*
 * Click handler for the advertisement image: it reports the click to the GrowingIO agent, then
 * lets the dialog open the banner's target and dismiss.
 */
package app.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class AdvertisementImageClickListener implements View.OnClickListener{

    private final AdvertisementDialog dialog;

    AdvertisementImageClickListener(AdvertisementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.onAdClick(v);
    }
}
