/*
 * Buckets the raw device angle from OrientationEventListener into four 90-degree sectors. It
 * forwards to the listener only when the sector changes, so steady tilting inside one sector
 * produces a single callback. enable() clears the remembered sector, so the first reading after
 * each enable is always delivered.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 重力感应：把设备角度归为四个方向，方向变化时才通知播放器
 */
public class OrientationSensor extends OrientationEventListener {

    public enum OrientationState {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation, OrientationState state);
    }

    private OrientationListener orientationListener;
    /**
     * Holds the last sector sent to the listener, or null before the first reading after enable().
     */
    private OrientationState currentState;

    public OrientationSensor(Context context) {
        super(context);
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    @Override
    public void enable() {
        // 重新启用时从头判断方向
        currentState = null;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN, reported when the device lies flat, is dropped without changing
        // currentState.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        OrientationState state;
        // The sectors are centred on 0, 90, 180 and 270. For example, 300 falls in the else branch
        // as LANDSCAPE, and 30 is PORTRAIT through the wrap-around test.
        if (orientation >= 315 || orientation < 45) {
            state = OrientationState.PORTRAIT;
        } else if (orientation < 135) {
            // 设备顺时针转 90 度，画面要反向横屏
            state = OrientationState.REVERSE_LANDSCAPE;
        } else if (orientation < 225) {
            state = OrientationState.REVERSE_PORTRAIT;
        } else {
            state = OrientationState.LANDSCAPE;
        }
        if (state != currentState) {
            currentState = state;
            if (orientationListener != null) {
                // The raw angle is passed along with the sector, so the listener can use the exact
                // reading as well as the bucket.
                orientationListener.onOrientationChanged(orientation, state);
            }
        }
    }
}
