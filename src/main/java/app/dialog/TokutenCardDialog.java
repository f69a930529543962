/*
 * Shows a bottom sheet, three quarters of the screen tall, that switches between a has-tokuten
 * layout and a no-tokuten layout; the caller picks one through updateTokutenView. Only the close
 * and commit views end it, each through its own listener class, and both just dismiss. The two
 * layouts are looked up in onCreate, so switching needs the dialog already created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prisavan.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class TokutenCardDialog extends Dialog{

    private Context context;
    private LinearLayout tokutenLayout;
    private RelativeLayout noTokutenLayout;

    public TokutenCardDialog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(context, R.layout.dialog_tokuten_card, null);
        setContentView(view);
        tokutenLayout = findViewById(R.id.id_hava_tokuten);
        noTokutenLayout = findViewById(R.id.id_no_tokuten);
        // Back and outside taps are disabled, leaving the close and commit views as the only ways
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.findViewById(R.id.id_close).setOnClickListener(new TokutenCloseListener( this));
        view.findViewById(R.id.no_tokuten_commit).setOnClickListener(new TokutenCommitListener( this));

        Window win = getWindow();
        // Screen height comes from the default display's metrics; for example, 1920 px tall gives
        // a window height of (int)(1920 * 0.75) = 1440 px.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        win.setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        //设置窗口高度为屏幕高度的3/4
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.75));
    }

   final void onCloseClick(View v) {
        dismiss();
    }

   final void onCommitClick(View view) {
        dismiss();
    }

    /**
     * Needs onCreate to have run, since both layout fields are null until then; the two layouts
     * always get opposite visibilities, and each change is also reported to the GrowingIO agent.
     */
    public void updateTokutenView(boolean hasTokuten){
        if (hasTokuten){
            tokutenLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tokutenLayout, View.VISIBLE);
            noTokutenLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noTokutenLayout, View.GONE);
        }else {
            noTokutenLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noTokutenLayout, View.VISIBLE);
            tokutenLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tokutenLayout, View.GONE);
        }
    }
}
