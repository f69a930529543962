/*
 * Click handler for the advertisement dialog's cancel view: it reports the click to the GrowingIO
 * agent, then asks the dialog to dismiss itself.
 */
package app.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class AdvertisementCancelListener implements View.OnClickListener{

    private final AdvertisementDialog dialog;

    AdvertisementCancelListener(AdvertisementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.onCancelClick(v);
    }
}
