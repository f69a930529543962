/*
 * Click handler for the tokuten dialog's close view: it reports the click to the GrowingIO agent,
 * then lets the dialog dismiss itself.
 */
package app.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class TokutenCloseListener implements View.OnClickListener{

    private final TokutenCardDialog dialog;

    TokutenCloseListener(TokutenCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        dialog.onCloseClick(view);
    }
}
