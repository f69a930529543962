/*
 * Stand-in for Vitamio's MediaPlayer (a native video player that no registry serves). It decodes
 * nothing: it goes through a player's states (data source, prepareAsync then onPrepared, start,
 * pause, seekTo then onSeekComplete, completion, reset, release) on the main looper, and its
 * position is a clock that runs while "playing", at the playback speed, up to a nominal duration.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Never calls its info or error listener and draws nothing on the display, unlike Vitamio, which
 * reports buffering and errors through those listeners and renders video onto the given surface.
 */
public class MediaPlayer {
    /** Nominal length of every source, since nothing is decoded. */
    public static long nominalDuration = 10 * 60 * 1000L;
    /** Nominal frame size reported once prepared. */
    public static int nominalWidth = 1280, nominalHeight = 720;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, RELEASED = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private Uri uri;
    private float speed = 1.0f;
    private long position;
    private long clockStart;
    private int videoWidth, videoHeight;

    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) return;
            position = nominalDuration;
            state = COMPLETED;
            if (onCompletionListener != null) onCompletionListener.onCompletion(MediaPlayer.this);
        }
    };

    /**
     * Both arguments are ignored here, whereas Vitamio uses the flag to prefer hardware decoding.
     */
    public MediaPlayer(Context context, boolean hardwareDecoder) {
    }

    /** Accepts network sources as they are; a local path must name an existing file. */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        if (uri == null || TextUtils.isEmpty(uri.toString())) throw new IllegalArgumentException("empty uri");
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if (path == null || !new File(path).exists()) throw new IOException("file not found: " + uri);
        }
        this.uri = uri;
        state = INITIALIZED;
    }

    /**
     * Ignores the holder, while Vitamio renders frames onto its surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * Ignored here, like setVideoChroma and setScreenOnWhilePlaying below, which Vitamio applies
     * to its buffering, its output pixel format and keeping the screen on.
     */
    public void setBufferSize(long bufferSize) {
    }

    public void setVideoChroma(int chroma) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void prepareAsync() {
        if (state != INITIALIZED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) return;
                state = PREPARED;
                position = 0;
                videoWidth = nominalWidth;
                videoHeight = nominalHeight;
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
                if (onPreparedListener != null) onPreparedListener.onPrepared(MediaPlayer.this);
                if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, videoWidth, videoHeight);
            }
        });
    }

    private boolean isPrepared() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED;
    }

    public void start() {
        if (!isPrepared() || state == STARTED) return;
        if (state == COMPLETED) position = 0;
        state = STARTED;
        clockStart = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (state != STARTED) return;
        position = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(completion);
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public long getDuration() {
        return isPrepared() ? nominalDuration : 0;
    }

    public long getCurrentPosition() {
        if (state == STARTED) {
            long now = position + (long) ((SystemClock.uptimeMillis() - clockStart) * speed);
            return Math.min(now, nominalDuration);
        }
        return isPrepared() ? position : 0;
    }

    public void seekTo(long msec) {
        if (!isPrepared()) return;
        position = Math.max(0, Math.min(msec, nominalDuration));
        if (state == COMPLETED) state = PAUSED;
        clockStart = SystemClock.uptimeMillis();
        scheduleCompletion();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPrepared() && onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
            }
        });
    }

    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) return;
        position = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == STARTED) {
            handler.postDelayed(completion, (long) ((nominalDuration - position) / speed));
        }
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        uri = null;
        position = 0;
        videoWidth = videoHeight = 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = RELEASED;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public float getVideoAspectRatio() {
        return videoHeight == 0 ? 0f : (float) videoWidth / videoHeight;
    }

    /** No frame is ever decoded. */
    public Bitmap getCurrentFrame() {
        return null;
    }

    public int audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long bufferSize) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
}
