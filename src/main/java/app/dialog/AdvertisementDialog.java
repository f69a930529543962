/*
 * Shows a centered, full-width popup holding one banner image loaded from the banner's image link.
 * Tapping the image opens the banner's jump target and closes the popup, while the cancel view
 * only closes it. Clicks arrive through two small listener classes that call back into the
 * package-private handlers below.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.prisavan.R;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RoundImageView;

import app.common.JumpHelper;
import app.image.ImageLoader;

public class AdvertisementDialog extends Dialog {

    private Context context;
    private ViewPagerBanner banner;

    public AdvertisementDialog(@NonNull Context context, ViewPagerBanner banner) {
        super(context);
        this.context = context;
        this.banner = banner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_main_advertisement);
        // Content is set before this check, so a null banner still leaves a valid dialog; it is
        // dismissed straight away without binding any views.
        if (banner == null) {
            dismiss();
            return;
        }

        Window window = getWindow();
        if (null != window) {// Dialog取消系统默认背景
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Neither back nor an outside tap closes it, so only the two click handlers can dismiss
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        RoundImageView imageView = findViewById(R.id.id_dialog_image);
        ImageLoader.with(context).load(banner.getImgLink()).applyOptions().into(imageView);

        imageView.setOnClickListener(new AdvertisementImageClickListener(this));
        findViewById(R.id.id_dialog_cancel).setOnClickListener(new AdvertisementCancelListener(this));
    }

    /**
     * Builds the jump target from the same banner whose image was shown, then dismisses.
     */
    final void onAdClick(View v) {
        JumpHelper.getInstance().jump(context, new JumpParam(banner));
        dismiss();
    }

    final void onCancelClick(View view) {
        dismiss();
    }
}
