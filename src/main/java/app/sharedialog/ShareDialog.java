/*
 * Wraps a caller-built view in a title-less dialog styled by R.style.ShareDialog; the title
 * feature must be requested before the content is set.
 */
package app.sharedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.prisavan.R;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context,  View view) {
        super(context, R.style.ShareDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
