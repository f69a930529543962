/*
 * Builds the whole player overlay in code: top and bottom bars of text buttons, a lock button, and
 * stacked layers for the data warning, loading, init text and toasts. Button and gesture handlers
 * forward play, pause and seek to a MediaPlayerControl, and speed, ratio, decoder, definition,
 * download, share and fullscreen to an ExtraPlayer. Each handler then refreshes its own label from
 * what the player reports. show() starts a 500 ms progress loop and a 4-second auto-hide, and
 * hide() cancels both. Most buttons do nothing until setMediaPlayer and setExtraPlayer are called,
 * and the host keeps the living, local and fullscreen flags current through the setters.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 播放器的控制层：播放/暂停、进度条、清晰度/倍速/比例/解码切换、下载、分享、锁屏、全屏，
 * 以及流量提醒、加载中、初始化、提示与错误等浮层；双击播放或暂停
 */
public class VitamioMediaController extends FrameLayout {

    /**
     * 基本播放控制
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();
    }

    /**
     * 扩展功能：直播、重试、全屏、倍速、下载、清晰度、解码、比例、分享
     */
    public interface ExtraPlayer {
        boolean isLiving();

        void retry();

        void setFullscreen(boolean fullscreen);

        void setPlayBackSpeed(float speed);

        float getPlayBackSpeed();

        void startDownload();

        boolean canDownload();

        boolean setDefinition(int definition);

        int getDefinition();

        void setHardWareDecoder(boolean hardWareDecoder);

        boolean getHardWareDecoder();

        void setRatioModel(int ratioModel);

        int getRatioModel();

        String[] getShareInfo();

        String getTitle();
    }

    /**
     * 双击播放/暂停，参数为双击后是否在播放
     */
    public interface DoubleTapListener {
        void onDoubleTapPlay(boolean playing);
    }

    /**
     * Milliseconds before the bars hide themselves after show(). Dragging the seek bar cancels
     * this timer.
     */
    private static final int SHOW_TIMEOUT = 4000;
    private static final String[] DEFINITIONS = {"流畅", "标清", "高清"};
    /**
     * The cycle order is 1.0, 1.25, 1.5, 2.0, 0.75, then back to 1.0, so slow speed comes last.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f, 0.75f};
    /**
     * switchRatio uses the array index as the ratio model number. The label starts at index 1
     * before any player is attached.
     */
    private static final String[] RATIOS = {"满屏", "原始", "75%", "50%"};

    private MediaPlayerControl player;
    private ExtraPlayer extraPlayer;
    private DoubleTapListener doubleTapListener;

    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView titleText;
    private TextView playText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    //清晰度切换，页面决定是否显示
    public TextView definitionText;
    private TextView speedText;
    private TextView ratioText;
    private TextView decoderText;
    private TextView downloadText;
    private TextView shareText;
    private TextView fullscreenText;
    private TextView lockText;

    private LinearLayout flowLayout;
    private TextView flowMessage;
    private TextView flowText;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private TextView initText;
    private LinearLayout toastLayout;
    private ImageView toastIcon;
    private TextView toastText;

    private boolean showing;
    private boolean living;
    private boolean local;
    private boolean playing;
    /**
     * Set only by togglePlay. It records whether the user chose to pause, as opposed to the player
     * stopping on its own.
     */
    private boolean pausedByUser;
    private boolean screenLocked;
    private boolean alwaysLandscape;
    private boolean fullscreen;
    private boolean dragging;
    private GestureDetector gestureDetector;

    /**
     * Posted with SHOW_TIMEOUT from show(), and removed by hide() and when seek dragging starts.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself every 500 ms only while the bars are showing. Once hide() clears showing, the
     * loop ends after at most one more run.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, 500);
            }
        }
    };

    public VitamioMediaController(Context context) {
        super(context);
        initViews(context);
    }

    public VitamioMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private TextView newButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(13);
        view.setGravity(Gravity.CENTER);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Rounds to the nearest pixel instead of truncating. At density 1.33, dp(8) is 10.64 + 0.5,
     * which gives 11 rather than 10.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initViews(Context context) {
        // 顶部：标题、倍速、比例、解码、下载、分享
        topBar = new LinearLayout(context);
        topBar.setBackgroundColor(0x99000000);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        titleText = newButton(context, "");
        // A zero width with weight 1 lets the title take the space left over by the buttons to its
        // right.
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        speedText = newButton(context, "1.0X");
        speedText.setOnClickListener(v -> switchSpeed());
        topBar.addView(speedText);
        ratioText = newButton(context, RATIOS[1]);
        ratioText.setOnClickListener(v -> switchRatio());
        topBar.addView(ratioText);
        decoderText = newButton(context, "软解");
        decoderText.setOnClickListener(v -> switchDecoder());
        topBar.addView(decoderText);
        downloadText = newButton(context, "下载");
        downloadText.setOnClickListener(v -> {
            if (extraPlayer != null) {
                extraPlayer.startDownload();
            }
        });
        topBar.addView(downloadText);
        shareText = newButton(context, "分享");
        shareText.setOnClickListener(v -> share());
        topBar.addView(shareText);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 底部：播放/暂停、时间、进度条、清晰度、全屏
        bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(0x99000000);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        playText = newButton(context, "播放");
        playText.setOnClickListener(v -> togglePlay());
        bottomBar.addView(playText);
        currentTimeText = newButton(context, "00:00");
        bottomBar.addView(currentTimeText);
        seekBar = new SeekBar(context);
        // The seek bar works in per-mille, so progress 250 means a quarter of the duration
        // whatever the video length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeText = newButton(context, "00:00");
        bottomBar.addView(totalTimeText);
        definitionText = newButton(context, DEFINITIONS[0]);
        // Stays hidden until the page sets the public field visible itself.
        definitionText.setVisibility(GONE);
        definitionText.setOnClickListener(v -> switchDefinition());
        bottomBar.addView(definitionText);
        fullscreenText = newButton(context, "全屏");
        fullscreenText.setOnClickListener(v -> {
            if (extraPlayer != null) {
                // This only asks the player to change. The label and the local fullscreen flag
                // change when the player calls back through setFullscreen2.
                extraPlayer.setFullscreen(!fullscreen);
            }
        });
        bottomBar.addView(fullscreenText);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 锁屏，仅全屏时显示
        lockText = newButton(context, "锁定");
        lockText.setBackgroundColor(0x99000000);
        lockText.setVisibility(GONE);
        // Locking hides both bars and leaves only this button. Unlocking goes through show(),
        // which restarts the progress loop and the hide timer.
        lockText.setOnClickListener(v -> {
            screenLocked = !screenLocked;
            lockText.setText(screenLocked ? "解锁" : "锁定");
            if (screenLocked) {
                topBar.setVisibility(GONE);
                bottomBar.setVisibility(GONE);
            } else {
                show();
            }
        });
        addView(lockText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        // 流量提醒 / 无网络 / 重试
        flowLayout = new LinearLayout(context);
        flowLayout.setOrientation(LinearLayout.VERTICAL);
        flowLayout.setGravity(Gravity.CENTER);
        flowLayout.setBackgroundColor(0xCC000000);
        // A clickable overlay takes the touches on it, so taps there do not reach the controller's
        // single-tap and double-tap handling.
        flowLayout.setClickable(true);
        flowMessage = newButton(context, "");
        flowLayout.addView(flowMessage);
        flowText = newButton(context, "");
        flowText.setBackgroundColor(0xFF1E88E5);
        flowLayout.addView(flowText);
        flowLayout.setVisibility(GONE);
        addView(flowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 加载中
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(new ProgressBar(context));
        loadingText = newButton(context, "加载中");
        loadingLayout.addView(loadingText);
        loadingLayout.setVisibility(GONE);
        addView(loadingLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 初始化提示
        initText = newButton(context, "");
        initText.setVisibility(GONE);
        addView(initText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 提示（播放完成、直播结束、出错）
        toastLayout = new LinearLayout(context);
        toastLayout.setOrientation(LinearLayout.VERTICAL);
        toastLayout.setGravity(Gravity.CENTER);
        toastLayout.setBackgroundColor(0xCC000000);
        toastIcon = new ImageView(context);
        toastLayout.addView(toastIcon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        toastText = newButton(context, "");
        toastLayout.addView(toastText);
        toastLayout.setVisibility(GONE);
        // Added last, so it draws above the loading and data-warning layers when several are
        // visible.
        addView(toastLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While locked, a single tap only toggles the lock button, and the bars stay
                // hidden.
                if (screenLocked) {
                    lockText.setVisibility(lockText.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else if (showing) {
                    hide();
                } else {
                    show();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!screenLocked) {
                    togglePlay();
                }
                return true;
            }
        });
        // Leaves the controller hidden with showing false, so the first tap shows it.
        hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && player != null) {
                currentTimeText.setText(formatTime(player.getDuration() * progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            removeCallbacks(hideRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (player != null && player.getDuration() > 0) {
                // Skipped when the duration is unknown or zero. show() still runs, restarting the
                // hide timer that was cancelled when dragging began.
                player.seekTo(player.getDuration() * bar.getProgress() / 1000);
            }
            show();
        }
    };

    /**
     * 播放与暂停切换（按钮与双击），并通知页面
     */
    private void togglePlay() {
        if (player == null) {
            return;
        }
        // Pressing pause sets pausedByUser, while a pause from any other path leaves it false. The
        // host can read this through isPausedByUser.
        if (player.isPlaying()) {
            pausedByUser = true;
            player.pause();
            setPlaying(false);
        } else {
            pausedByUser = false;
            player.start();
            // After start the real state is read back, because start may not begin playback at
            // once.
            setPlaying(player.isPlaying());
        }
        if (doubleTapListener != null) {
            // The listener gets the user's intent, not the player state, so it sees true after a
            // start even if playback has not begun yet.
            doubleTapListener.onDoubleTapPlay(!pausedByUser);
        }
    }

    private void switchDefinition() {
        if (extraPlayer == null) {
            return;
        }
        // The definition cycles 0, 1, 2, then 0. The label changes only if setDefinition returns
        // true, so a refused switch keeps the old text.
        int next = (extraPlayer.getDefinition() + 1) % DEFINITIONS.length;
        if (extraPlayer.setDefinition(next)) {
            definitionText.setText(DEFINITIONS[next]);
        }
    }

    private void switchSpeed() {
        if (extraPlayer == null) {
            return;
        }
        float current = extraPlayer.getPlayBackSpeed();
        int index = 0;
        // The float is compared for exact equality. A speed not in the list leaves index at 0, so
        // the next speed is 1.0. Starting from 2.0 matches i = 3 and gives index 4, which is 0.75.
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == current) {
                index = (i + 1) % SPEEDS.length;
            }
        }
        extraPlayer.setPlayBackSpeed(SPEEDS[index]);
        // The label uses float-to-string, so it reads "1.25X" or "1.0X".
        speedText.setText(SPEEDS[index] + "X");
    }

    private void switchRatio() {
        if (extraPlayer == null) {
            return;
        }
        int next = (extraPlayer.getRatioModel() + 1) % RATIOS.length;
        extraPlayer.setRatioModel(next);
        ratioText.setText(RATIOS[next]);
    }

    private void switchDecoder() {
        if (extraPlayer == null) {
            return;
        }
        extraPlayer.setHardWareDecoder(!extraPlayer.getHardWareDecoder());
        // The label comes from reading the decoder flag back from the player, so it shows what the
        // player accepted rather than what was requested.
        decoderText.setText(extraPlayer.getHardWareDecoder() ? "硬解" : "软解");
    }

    /**
     * 分享：交给系统分享，内容为标题与分享信息
     */
    private void share() {
        if (extraPlayer == null) {
            return;
        }
        String[] info = extraPlayer.getShareInfo();
        if (info == null || info.length == 0) {
            showToast(0, "暂无分享内容");
            return;
        }
        StringBuilder text = new StringBuilder();
        // Null entries are skipped. Each remaining entry gets its own line, and trim() then drops
        // the trailing newline.
        for (String s : info) {
            if (s != null) {
                text.append(s).append('\n');
            }
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, extraPlayer.getTitle());
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString().trim());
        // The controller's context may not be an activity, and starting an activity from such a
        // context needs the new-task flag.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(android.content.Intent.createChooser(intent, "分享"));
    }

    private void updateProgress() {
        // While the user drags, the thumb is left alone so it does not jump back to the playing
        // position.
        if (player == null || dragging) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        if (duration > 0) {
            // The position is scaled to the 0 to 1000 range. The 0 to 100 buffer percentage is
            // multiplied by 10 to fit the same range. With no known duration, only the current
            // time is updated.
            seekBar.setProgress((int) (position * 1000 / duration));
            seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
            totalTimeText.setText(formatTime(duration));
        }
        currentTimeText.setText(formatTime(position));
        setPlaying(player.isPlaying());
    }

    /**
     * Negative input is clamped to zero. For example, 3725000 ms is 3725 s, which prints as
     * "1:02:05", while 95000 ms prints as "01:35".
     */
    private static String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 显示控制栏，数秒后自动隐藏
     */
    public void show() {
        // While locked, show() only brings back the lock button. It does not start the progress
        // loop or the hide timer.
        if (screenLocked) {
            lockText.setVisibility(VISIBLE);
            return;
        }
        showing = true;
        if (extraPlayer != null) {
            titleText.setText(extraPlayer.getTitle());
        }
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        lockText.setVisibility(fullscreen ? VISIBLE : GONE);
        // Removing before posting keeps a single progress loop running when show() is called
        // repeatedly.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        showing = false;
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        lockText.setVisibility(GONE);
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void setExtraPlayer(ExtraPlayer extraPlayer) {
        this.extraPlayer = extraPlayer;
        // The stored definition is clamped into the label array, so 5 shows the last label and -1
        // shows the first.
        definitionText.setText(DEFINITIONS[Math.max(0, Math.min(extraPlayer.getDefinition(), DEFINITIONS.length - 1))]);
        updateFeatureButtons();
    }

    public void setonDoubleOnclick(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setLiving(boolean living) {
        this.living = living;
        // INVISIBLE keeps the seek bar's space in the bottom bar, so the buttons do not shift in
        // live mode.
        seekBar.setVisibility(living ? INVISIBLE : VISIBLE);
        speedText.setVisibility(living ? GONE : VISIBLE);
        updateFeatureButtons();
    }

    public void setLocal(boolean local) {
        this.local = local;
        updateFeatureButtons();
    }

    private void updateFeatureButtons() {
        // 本地视频不需要下载与分享；直播不能下载
        boolean canDownload = !local && extraPlayer != null && extraPlayer.canDownload();
        downloadText.setVisibility(canDownload ? VISIBLE : GONE);
        shareText.setVisibility(local ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playText.setEnabled(enabled);
        // In live mode the seek bar stays disabled even when the controller is enabled.
        seekBar.setEnabled(enabled && !living);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        playText.setText(playing ? "暂停" : "播放");
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    public void setAlwaysLandScape(boolean alwaysLandscape) {
        this.alwaysLandscape = alwaysLandscape;
        // Hiding the button leaves the player with no way to leave fullscreen from this bar.
        fullscreenText.setVisibility(alwaysLandscape ? GONE : VISIBLE);
    }

    public void setFullscreen2(boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenText.setText(fullscreen ? "退出全屏" : "全屏");
        // The lock button exists only in fullscreen, so leaving fullscreen also unlocks. Otherwise
        // the bars would stay hidden with no way to unlock them.
        if (!fullscreen && screenLocked) {
            screenLocked = false;
            lockText.setText("锁定");
        }
        // The lock button appears only when in fullscreen and the bars are currently showing.
        lockText.setVisibility(fullscreen && showing ? VISIBLE : GONE);
    }

    /**
     * 恢复默认：去掉提示与错误浮层，显示控制栏
     */
    public void showDefault() {
        toastLayout.setVisibility(GONE);
        show();
    }

    /**
     * 清除提示、错误与加载浮层
     */
    public void clearOverlays() {
        toastLayout.setVisibility(GONE);
        // The data-warning and init layers are left as they are.
        loadingLayout.setVisibility(GONE);
    }

    private void showFlow(String message, String action) {
        flowMessage.setText(message);
        flowText.setText(action);
        flowLayout.setVisibility(VISIBLE);
    }

    /**
     * 非WiFi环境的流量提醒，点击文字继续播放
     */
    public void showMobileDataWarning() {
        showFlow("正在使用移动网络，继续播放将消耗流量", "继续播放");
    }

    public void showFlowHint() {
        showMobileDataWarning();
    }

    /**
     * 网络未连接，点击文字重试
     */
    public void showNoNetwork() {
        showFlow("网络未连接，请检查网络设置", "点击重试");
    }

    public void showRetryHint() {
        showNoNetwork();
    }

    /**
     * The same action button serves both the continue and retry prompts, so the page must swap
     * this listener to match the prompt it shows.
     */
    public void setFlowTextOnClickListener(OnClickListener listener) {
        flowText.setOnClickListener(listener);
    }

    public void hideFlowLayout() {
        flowLayout.setVisibility(GONE);
    }

    public void hideHint() {
        hideFlowLayout();
    }

    public void showInitLayout() {
        initText.setVisibility(VISIBLE);
    }

    public void hideInitLayout() {
        initText.setVisibility(GONE);
    }

    public void setInitText(String text) {
        initText.setText(text);
    }

    public void showLoading() {
        loadingText.setText("加载中");
        loadingLayout.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(GONE);
    }

    public boolean isLoadingShowing() {
        return loadingLayout.getVisibility() == VISIBLE;
    }

    /**
     * @param rate 下载速度（KB/s）
     */
    public void setLoadingText(int rate) {
        // The rate is appended as given, for example 128 becomes "加载中 128KB/s". showLoading resets
        // the text to plain "加载中".
        loadingText.setText("加载中 " + rate + "KB/s");
    }

    public void showToast(int iconRes, String text) {
        showToast(iconRes, text, null);
    }

    /**
     * 居中提示，可点击（如点击重新播放）
     */
    public void showToast(int iconRes, String text, OnClickListener listener) {
        if (iconRes != 0) {
            toastIcon.setImageResource(iconRes);
            toastIcon.setVisibility(VISIBLE);
        } else {
            toastIcon.setVisibility(GONE);
        }
        toastText.setText(text);
        // setOnClickListener(null) does not clear clickability. The explicit setClickable makes a
        // toast without an action let taps pass to the controller.
        toastLayout.setOnClickListener(listener);
        toastLayout.setClickable(listener != null);
        toastLayout.setVisibility(VISIBLE);
    }

    /**
     * 播放出错，点击重试
     */
    public void showError(int what, int extra) {
        hideLoading();
        // A tap on the error toast hides it and asks the player to retry. With no extra player
        // attached, the tap does nothing.
        showToast(0, "视频播放出错（" + what + "," + extra + "）\n点击重试", v -> {
            if (extraPlayer != null) {
                toastLayout.setVisibility(GONE);
                extraPlayer.retry();
            }
        });
    }
}
