package com.prisavan.vitamio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import io.vov.vitamio.MediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** What the player's tests share: the platform's part (surface, network) and finding controls by their text. */
public final class Players {
    private Players() {
    }

    /** The surface comes up, as the platform does once the view is laid out. */
    public static void surfaceReady(SurfaceView view) {
        // Robolectric does not bring a surface up by itself, so each callback the view registered
        // gets surfaceCreated by hand. Only surfaceCreated is sent; a callback that waits for
        // surfaceChanged hears nothing.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the type, a subtype of 0, available and the
        // connected state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The player inside a video view (null before a source is opened). */
    public static MediaPlayer player(VitamioVideoViewOffLine view) {
        // The field is read by its name, so renaming it in the view breaks this only when the test
        // runs.
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    /** The first view under root whose text is the given one, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, and hidden views are matched as well.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under root that shows the text (or the nearest parent that takes the tap). */
    public static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        // Climbs to the nearest view that has a click listener, but never above root. If none has
        // one, the last view reached is clicked, and that does nothing.
        while (!view.hasOnClickListeners() && view != root && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
