/*
 * Wraps a Vitamio MediaPlayer in a SurfaceView and gives the bottom VitamioMediaController its
 * playback, definition, decoder, speed and layout controls, with resume points stored in
 * SharedPreferences. A URL goes through setVideoUrl/openUrl, which decodes it, loads its history
 * record and stores the Uri. openMediaPlayer then builds a fresh player, but only once both the
 * Uri and a live SurfaceHolder exist, so surfaceCreated retries the open. The internal listeners
 * move playerState (-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed)
 * and forward each event to an optional outside listener. targetState records what callers asked
 * for, so onPrepared and onSeekComplete can start playback later. Surface destruction releases the
 * player after saving progress, and the next surface creation reopens the video and seeks back to
 * the saved point.
 */
package com.prisavan.vitamio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import app.common.DateUtil;
import app.common.FileLogger;
import app.common.NetworkChecker;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.VideoHistory;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;

/**
 * Acts as the player for VitamioMediaController through both controller interfaces, and gets
 * rotation events from OrientationSensor to switch fullscreen.
 */
public class VitamioVideoViewOffLine extends SurfaceView implements VitamioMediaController.ExtraPlayer, VitamioMediaController.MediaPlayerControl, OrientationSensor.OrientationListener {

    /**
     * setVideoLayoutRatio turns each preset into a scale factor (1.0, 0.75, 0.5). FULLSCREEN and
     * CUSTOM get no factor; applyLayout handles them itself. setRatioModel and getRatioModel map
     * the constants to indexes 0 to 4.
     */
    public enum AspectRatio {
        VIDEO_LAYOUT_FULLSCREEN,
        VIDEO_LAYOUT_ABSOLUTELY,
        VIDEO_LAYOUT_SEVENTYFIVE_PERCENT,
        VIDEO_LAYOUT_HALF_SCREEN,
        VIDEO_LAYOUT_CUSTOM
    }

    /**
     * Obtained from VideoHistory for the current isLocal value and obtained again whenever
     * setLocal changes it. It stays null if that call throws, so every read and write checks it
     * first.
     */
    private SharedPreferences historyPrefs;
    /**
     * Record for the URL being opened. loadHistory builds it, saveProgress rewrites it, and getTag
     * exposes it.
     */
    private VideoHistory history;
    //当前已加载到播放器的URL
    private String playingUrl;


    private Context context;
    /**
     * Set only when an info 701 event paused a playing video. The 702 handler resumes only if it
     * is set; start() clears it.
     */
    private boolean pausedForBuffering;


    /**
     * The view whose layout params setFullscreenMode swaps between MATCH_PARENT and the stored
     * portrait height. It must be set before any fullscreen change.
     */
    private View parentLayout;
    /**
     * Portrait height read from the parent's layout params in setParentLayout. applyLayout refuses
     * to run while it is 0.
     */
    private int parentLayoutHeight;
    /**
     * Chooses the landscape branch in applyLayout. Set by setFullscreenMode and
     * setAlwaysLandScape.
     */
    protected boolean fullScreen;

    /**
     * Chooses which history store is used. It also decides whether the configured bufferSize is
     * applied, and whether loadHistory copies videoLastPosition into the record.
     */
    private boolean isLocal;

    //当前视频URI对象
    private Uri uri;

    //视频标题
    private String title;
    //缓冲区大小，默认512K
    private int bufferSize = 512 * 1024;
    //视频总时长
    private long duration;
    //为了拖动时的seek在视频prepared之前
    private long pendingSeekPosition;
    //缓存进度
    private int bufferPercentage;
    //仅供底部控制器MediaController使用
    private VitamioMediaController mediaController;
    //视频的宽
    private int videoWidth;
    //视频的高
    private int videoHeight;
    //当前屏幕宽
    private int screenWidth;
    //当前屏幕高
    private int screenHeight;
    //当前屏幕宽高比
    private float screenRatio;
    /**
     * When true, onOrientationChanged ignores every sensor event, so the layout stays in
     * landscape.
     */
    protected boolean landscapeLocked;
    //Mediaplayer播放器的http协议头
    private Map<String, String> headers;
    private boolean downloadable;

    /**
     * 播放器当前状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 播放完毕
     */
    private int playerState = 0;
    //目标状态
    private int targetState = 0;

    //布局的模式：满屏、原尺寸、、长宽分别占屏幕75%、50%、自定义尺寸
    private AspectRatio aspectRatio = AspectRatio.VIDEO_LAYOUT_ABSOLUTELY;
    //自定义视频尺寸，代表比例
    private float ratio = 0;


    private final static String TAG = "VitamioVideo";
    /**
     * Kept within 0.5 to 2.0 by setPlayBackSpeed. onPrepared applies it again because each new
     * MediaPlayer starts without it.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Any non-zero value reaches the player as 1, so only 0 and 1 are distinct formats.
     */
    private int videoChroma = 1;
    /**
     * Live mode skips history, resume points and the DateUtil URL formatting. It changes the
     * definition keys and the messages shown on completion and error.
     */
    private boolean living;
    /**
     * Only suppresses the "network lost" toast during buffering when there is no connection.
     */
    private boolean cached = false;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. openMediaPlayer returns early
     * without it.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * Replaced on every open and nulled by release. Every use goes through isPlayable or a null
     * check first.
     */
    private MediaPlayer mediaPlayer = null;
    protected String typeName;
    /**
     * While true, both start() and openMediaPlayer only show the mobile-data warning. Playback
     * waits until the user taps it.
     */
    private boolean flowPrompt;
    /**
     * Passed to the MediaPlayer constructor, so a change takes effect only after the player is
     * rebuilt, as setHardWareDecoder does.
     */
    private boolean hardWareDecoder = false;
    /**
     * Default text of the replay toast shown on completion. setPlayfinishprompt replaces it.
     */
    private String playFinishPrompt = "\u89c6\u9891\u64ad\u653e\u5b8c\u6210\n\u5373\u5c06\u91cd\u65b0\u64ad\u653e";

    private DownloadListener2 downloadListener;

    private ShareInfoProvider shareInfoProvider;
    private String videoPath;

    /**
     * Stored by setTag(int) only; View's own tag storage is not touched.
     */
    private int tag;

    /**
     * videoPath is only stored and returned here. Playback uses currentUrl and uri instead.
     */
    public String getVideoPath1() {
        return videoPath;
    }


    public void setVideoPath1(String videoPath) {
        this.videoPath = videoPath;

    }


    private ScaleChangeListener scaleChangeListener;

    //视频上一次播放的记录的播放时间
    public long videoLastPosition;
    //视频地址（用于清晰度切换）
    private String videoCode;
    private String channelNumber;

    //重力感应（横屏）
    private OrientationSensor orientationSensor;
    private String defaultValue = "0";
    //默认为false
    private boolean pausedByActivity;

    /**
     * Overloads View.setTag(Object) with an int parameter instead of overriding it, so it writes
     * only the tag field.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getVideocode() {
        return videoCode;
    }

    public void setVideocode(String videocode) {
        this.videoCode = videocode;
    }

    /**
     * All three constructors pass straight to initSurface after the SurfaceView super constructor.
     */
    public VitamioVideoViewOffLine(Context context) {
        super(context);
        initSurface(context);
    }

    public VitamioVideoViewOffLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(context);
    }

    public VitamioVideoViewOffLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface(context);
    }

    /**
     * Runs once per instance from the constructors. The SurfaceHolder callback registered here is
     * what later triggers the first openMediaPlayer.
     */
    private void initSurface(Context context) {
        this.context = context;   //保存上下文
        videoWidth = 0;   //视频的初始宽为0
        videoHeight = 0;   //视频的初始高为0

        //修改Surface的像素格式为RGBA_8888格式
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // surfaceCallback is declared with an initializer near the end of the class. Instance
        // initializers run before the constructor body, so it is already non-null here.
        getHolder().addCallback(surfaceCallback);
        // Push buffers are requested only on pre-Honeycomb devices and only when hardware decoding
        // is on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && hardWareDecoder) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        //控制能否获得焦点
        setFocusable(true);
        //控制能否在触屏模式里取得焦点
        setFocusableInTouchMode(true);
        //让某个控件获取焦点
        requestFocus();
        //设置播放器的状态值（未初始化前为0）
        playerState = 0;
        targetState = 0;
        // Lets the hardware volume keys adjust the music stream while this Activity is in front. A
        // non-Activity context skips it.
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        //获取当前屏幕宽高比
        screenRatio = (float) MainActivity.screenHeightPx / MainActivity.screenWidthPx;
        // A non-positive ratio becomes 0, which sends applyLayout into its "ratio <= 1" branches.
        if (screenRatio <= 0) {
            screenRatio = 0.0f;
        }
        initHistoryPrefs(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Always replaces history, building a new record when none is stored. If Gson or the prefs
     * throw, history may be left null, and saveProgress then skips writing.
     */
    private void loadHistory(String url) {
        try {
            history = null;
            if (historyPrefs != null) {
                // The key is the URL with its definition flag removed, so ld, sd and hd variants
                // of one video share a single record and resume point.
                history = new Gson().fromJson(historyPrefs.getString(VideoHistory.deleteDefitionFlag(url), ""), VideoHistory.class);
            }
            if (history != null) {
                // For online videos, the caller-supplied videoLastPosition overrides the stored
                // progress in the record.
                if (!isLocal) {
                    history.setProgress(videoLastPosition);
                }
                history.setUrl(url);
                // Only an existing record gets the URL filed under its definition slot; a new
                // record carries just the plain URL.
                setDefinitionUrl(history, url);
                history.setTitle((TextUtils.isEmpty(title)) ? "" : title);
                history.setTypeName(typeName);
            } else {
                history = new VideoHistory();
                if (!isLocal) {
                    history.setProgress(videoLastPosition);
                }
                history.setUrl(url);
                history.setTitle((TextUtils.isEmpty(title) ? "" : title));
                history.setTypeName(typeName);
            }
        } catch (Exception e) {
            // Extra code 998 goes through internalErrorListener, so a history failure also puts
            // the player into the error state.
            reportError(e, 998);
        }
    }

    /**
     * Definition flags 0, 1 and 2 fill the ld, sd and hd slots. Any other flag leaves all three
     * untouched.
     */
    private void setDefinitionUrl(VideoHistory history, String url) {
        switch (VideoHistory.getDefinitionFlag(url)) {
            case 0:
                history.setLdUrl(url);
                break;
            case 1:
                history.setSdUrl(url);
                break;
            case 2:
                history.setHdUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by setVideoUrl, retry and setHardWareDecoder. Only setVideoUrl asks for the
     * definition-switch check, because the other two reopen the same URL and that check rejects an
     * unchanged URL.
     */
    private boolean openUrl(String url, boolean needToConfirmDefinitionSwitch) {
        try {
            // If decoding fails, the URL is used as given.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FileLogger.logDebug(TAG, url);
        // currentUrl must be set before confirmDefinitionSwitch, which compares it to playingUrl.
        currentUrl = url;
        if (needToConfirmDefinitionSwitch && !confirmDefinitionSwitch()) {
            return false;
        }
        // Live streams keep no history, so the stale record from an earlier video stays in
        // history.
        if (!isLiving3()) {
            //加载播放历史记录(播放点和清晰度)
            loadHistory(url);
        }
        // Live URLs are parsed unchanged; other URLs pass through DateUtil.formatUrl first.
        return isLiving3() ? setVideoUri(Uri.parse(url)) : setVideoUri(Uri.parse(DateUtil.formatUrl(url)));
    }

    //最常用的设置视频URL
    public boolean setVideoUrl(String url) {
        // Returns false when the URL is empty or already loaded, and true otherwise, even if
        // opening is deferred until a surface exists.
        return openUrl(url, true);
    }

    //清晰度切换逻辑
    private boolean confirmDefinitionSwitch() {
        // Only an empty currentUrl, or one equal to playingUrl, returns false. All other cases
        // return true. A toast appears when the two URLs differ only in definition flag: the live
        // flag for live streams, the normal flag otherwise.
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        if (!TextUtils.isEmpty(playingUrl)) {
            // Refusing an unchanged URL keeps a repeated setVideoUrl call from tearing down and
            // restarting the current playback.
            if (currentUrl.equals(playingUrl)) {
                return false;
            }
            if (isLiving3()) {
                if (TextUtils.equals(VideoHistory.deleteDefitionLiveFlag(playingUrl), VideoHistory.deleteDefitionLiveFlag(currentUrl))) {
                    CustomToast toast = CustomToast.makeText(context, "正在为您切换为" + VideoHistory.getDefinitionLiveString(currentUrl), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    return true;
                }
            } else if (TextUtils.equals(VideoHistory.deleteDefitionFlag(playingUrl), VideoHistory.deleteDefitionFlag(currentUrl))) {
                CustomToast toast = CustomToast.makeText(context, "正在为您切换为" + VideoHistory.getDefinitionString(currentUrl), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return true;
            }
            // A different video (different base URL) switches silently.
            return true;
        }
        return true;
    }

    /**
     * The title is stored before opening, so loadHistory writes it into the history record.
     */
    public boolean setUrlWithTitle(String url, @NonNull String title) {
        this.title = title;
        return setVideoUrl(url);
    }

    public boolean setVideoUri(Uri uri) {
        FileLogger.logDebug(TAG, "" + uri);
        return setVideoUriWithHeaders(uri, null);
    }

    /**
     * Any pending seek is dropped so it cannot carry over to the new source. The result is always
     * true; when no surface exists yet, openMediaPlayer returns early and surfaceCreated opens the
     * player later.
     */
    public boolean setVideoUriWithHeaders(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        pendingSeekPosition = 0;
        openMediaPlayer();
        requestLayout();
        invalidate();
        return true;
    }

    /**
     * Sends every caught failure through internalErrorListener with what=10000 and a site code
     * (992 to 999). As a result, an internal exception also sets the error state and shows the
     * error UI.
     */
    private void reportError(Exception e, int extra) {
        e.printStackTrace();
        //错误级别为10000
        internalErrorListener.onError(mediaPlayer, 10000, extra);
    }

    /**
     * 初始化播放记录的SharedPreferences
     */
    private void initHistoryPrefs(Context context) {
        // If this throws, historyPrefs keeps its old value, or stays null on first use.
        try {
            historyPrefs = VideoHistory.getSharedPreferences(context, isLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is written for live streams, unplayable states or an unknown duration (-1). Progress
     * defaults to -1, and getRecordTimeInPreferences reads -1 back as 0, meaning start from the
     * beginning.
     */
    private void saveProgress() {
        try {
            if (!isPlayable()) return;   //如果当前状态不支持播放直接退出
            if (isLiving3()) return;   //如果正在直播直接退出
            if (getDuration() == -1) return; //如果播放的时常为-1，直接退出
            long currentPosition = getCurrentPosition();
            long progress = -1;
            // Completion (state 5) keeps -1, so a finished video restarts from 0 next time.
            if (playerState != 5) {
                //尚未播放完成的情况下
                if (getCurrentPosition() + 5000 < getDuration()) {
                    progress = getCurrentPosition();
                    progress = progress > 5000 ? progress : 0;
                } else if (getCurrentPosition() + 5000 < getDuration()) {
                    progress = currentPosition;
                }
            }
            FileLogger.logDebug(TAG, "" + progress);
            // The record is keyed by playingUrl, the URL actually loaded, not currentUrl. This
            // matters during a definition switch, when release saves the old player before
            // playingUrl is updated.
            if (historyPrefs != null && !TextUtils.isEmpty(playingUrl) && history != null) {
                // videoLastPosition is updated only when the saved video is the one now requested.
                // A later loadHistory would otherwise copy a stale position into another video's
                // record.
                if (TextUtils.equals(playingUrl, currentUrl)) {          //新打开的播放的视频是和播放器的中的同一个视频
                    videoLastPosition = progress;                        //则可以改变播放的时常
                }
                history.setProgress(progress);
                history.setWatchTime(new Date());
                //存储到sp文件中
                historyPrefs.edit().putString(VideoHistory.deleteDefitionFlag(playingUrl), history.toJson()).apply();
                FileLogger.logDebug(TAG, history.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取记忆播放时间，仅在Prepared时有效
    private long getRecordTimeInPreferences() {
        // Reads the stored record again instead of using history, because history may already hold
        // the caller's videoLastPosition. Any missing record, parse failure or negative progress
        // yields 0, which onPrepared treats as no resume point.
        long progress = 0;
        if (isLiving3()) {   //如果是直播视频
            return progress;   //直播不记忆播放时间，返回0
        }
        try {
            if (historyPrefs == null || TextUtils.isEmpty(currentUrl) || history == null) {
                return progress;     //当前的sp记录文件无效，返回
            }

            String strSp = "";
            try {
                String key = VideoHistory.deleteDefitionFlag(currentUrl);
                strSp = historyPrefs.getString(key, "");
                VideoHistory vh = new Gson().fromJson(strSp, VideoHistory.class);
                if (vh != null && !isLocal)
                    vh.setProgress(vh.getProgress());

                if (vh == null)
                    return progress;

                // A stored -1 (completed, or near the end) becomes 0 here.
                return vh.getProgress() >= 0 ? vh.getProgress() : progress;
            } catch (Exception ex) {
                ex.printStackTrace();

                return progress;      //无法找到sp文件返回播放了0秒
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Called from surfaceCreated when a player already exists and the new holder has been
     * attached. It reopens only when playerState is 8.
     */
    public void onSurfaceReady() {
        if (surfaceHolder == null && playerState == 6) {
            targetState = 7;
        } else if (playerState == 8) {
            openMediaPlayer();
        }
    }

    /**
     * Needs both uri and surfaceHolder. Without them it returns silently, and
     * setVideoUriWithHeaders plus surfaceCreated call it again once both exist.
     */
    private void openMediaPlayer() {
        if (uri == null || surfaceHolder == null)   //当Url的路径不存在或者surfaceHolder为空不播放
            return;
        // A tap on the warning clears the flag, sets MainActivity.mobileDataPlayMode to 1 unless
        // mobile data is already allowed, and calls setVideoUriWithHeaders again with the same Uri
        // and headers.
        if (flowPrompt) {   //流量提醒
            if (mediaController != null) {
                mediaController.showMobileDataWarning();
                mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (!MainActivity.allowMobileData) {
                            MainActivity.mobileDataPlayMode = 1;
                        }
                        flowPrompt = false;
                        setVideoUriWithHeaders(uri, headers);
                        mediaController.hideFlowLayout();
                    }
                });
            }
            return;
        }
        //通知其他组件停止播放音乐
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);

        FileLogger.logDebug(TAG, "initMediaPlayer");
        // release(false) first saves the old player's progress under the old playingUrl, then
        // frees it while keeping targetState.
        release(false);   //执行释放播放器的操作

        try {
            // Duration is reset to -1 so getDuration queries the new player instead of returning
            // the old cached value.
            duration = -1;   //初始化时长
            bufferPercentage = 0;   //当前的缓冲百分比为0

            mediaPlayer = new MediaPlayer(context, hardWareDecoder);
            //保存监听类的对象
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
            FileLogger.logDebug(TAG, "setDataSource");
            mediaPlayer.setDataSource(context, uri, headers);
            // playingUrl changes only after setDataSource succeeds, so a failing source leaves the
            // previous URL as the one considered loaded.
            playingUrl = currentUrl;
            mediaPlayer.setDisplay(surfaceHolder);

            // Only local files use the configured bufferSize (default 512 KB); network sources get
            // 0.
            if (isLocal) {
                mediaPlayer.setBufferSize(bufferSize);
            } else {
                //非本地视频缓冲大小设为0
                mediaPlayer.setBufferSize(0L);
            }

            // Non-zero chroma values are collapsed to 1 before reaching the player.
            mediaPlayer.setVideoChroma(videoChroma == 0 ? 0 : 1);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            // Preparing with target playing lets onPrepared decide whether to seek first or start
            // at once.
            playerState = 1;
            targetState = 3;
            bindController();

            if (mediaController != null) {
                mediaController.showInitLayout();
                mediaController.showLoading();
                // An empty URL or Uri string shows a "not started" or "no source" message, chosen
                // by living, instead of an endless loading spinner.
                if (TextUtils.isEmpty(currentUrl) || TextUtils.isEmpty(uri.toString()))
                    mediaController.setInitText(living ? "直播尚未开始" : "未加载视频源");
            }
        } catch (IllegalArgumentException ex) {   //参数Exception
            FileLogger.logDebug(TAG, "" + uri);
            FileLogger.logDebug(TAG, ex.toString());

            // Both setup failures set the error state and reuse internalErrorListener with what=1,
            // extra=0, so the controller shows the same error UI as a playback error.
            playerState = -1;
            targetState = -1;

            internalErrorListener.onError(mediaPlayer, 1, 0);
        } catch (IOException ex) {  //IO异常
            FileLogger.logDebug(TAG, "" + uri);
            FileLogger.logDebug(TAG, ex.toString());

            playerState = -1;
            targetState = -1;

            internalErrorListener.onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * Does nothing until both a player and a controller exist, so setMediaController and
     * openMediaPlayer each call it. Whichever of the two comes last completes the binding.
     */
    @SuppressWarnings("deprecation")
    private void bindController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setExtraPlayer(this);
            mediaController.setLiving(living);
            mediaController.setEnabled(isPlayable());
            mediaController.setLocal(isLocal);
            // The controller is enabled only when the player is playable. Right after opening the
            // state is preparing, so it stays disabled until onPrepared enables it.
            mediaController.hide();
            mediaController.clearOverlays();
        }
    }

    /*
     * 释放MediaPlayer
     * */
    public void release(boolean resetTarget) {
        // Progress is saved before the reset because saveProgress reads position and duration from
        // the live player. resetTarget true (surface destroyed) also forgets the requested state;
        // false keeps it for the player about to be built.
        saveProgress();   //文件进行保存
        if (mediaPlayer != null) {
            FileLogger.logDebug("BaseVideoViewAct", "release" + resetTarget + "  " + this.hashCode());
            mediaPlayer.reset();   //重置播放器
            mediaPlayer.release();   //释放播放器
            mediaPlayer = null;   //置空播放器

            playerState = 0;
            if (resetTarget) {
                targetState = 0;
            }
        }
    }

    /**
     * A failure here is reported with code 999, which moves the player into the error state.
     */
    private void disableOrientationSensor() {
        if (orientationSensor != null) {
            FileLogger.logDebug(TAG, "取消重力感应");
            try {
                orientationSensor.disable();
            } catch (Exception e) {
                reportError(e, 999);
            }
        }
    }

    /**
     * An existing sensor is re-enabled, with failures reported as code 1000. Otherwise one is
     * created on first use with this view as its listener.
     */
    private void enableOrientationSensor() {
        if (orientationSensor != null) {
            try {
                orientationSensor.enable();
            } catch (Exception e) {
                reportError(e, 1000);
            }
            return;
        }
        if (orientationSensor == null) {
            FileLogger.logDebug(TAG, "启用重力感应");
            orientationSensor = new OrientationSensor(context);
            orientationSensor.setOrientationListener(this);
            orientationSensor.enable();
        }
    }

    /**
     * 预设比例布局
     *
     * @param videoLayout
     */
    private void setVideoLayoutRatio(AspectRatio videoLayout) {
        // Converts a preset into a scale factor for applyLayout. FULLSCREEN and CUSTOM pass 0;
        // applyLayout reads 0 as full size, or takes the stored ratio for CUSTOM.
        float finalRatio = 0;
        switch (videoLayout) {
            case VIDEO_LAYOUT_ABSOLUTELY:
                finalRatio = 1.0f;
                break;
            case VIDEO_LAYOUT_SEVENTYFIVE_PERCENT:
                finalRatio = 0.75f;
                break;
            case VIDEO_LAYOUT_HALF_SCREEN:
                finalRatio = 0.5f;
                break;
            case VIDEO_LAYOUT_FULLSCREEN:
            case VIDEO_LAYOUT_CUSTOM:
                break;
        }
        applyLayout(videoLayout, finalRatio);
    }

    /**
     * 设置自定义比例布局
     *
     * @param r 大于0小于1的比例
     */
    private void setVideoLayoutRatio(float r) {
        // The value is clamped to 0..1 and passed as finalPercent, but the CUSTOM branch of
        // applyLayout scales by the ratio field, which setRatio has already set to the same
        // clamped value.
        if (r <= 0) {
            r = 0.0f;
        } else if (r > 1) {
            r = 1.0f;
        }
        aspectRatio = AspectRatio.VIDEO_LAYOUT_CUSTOM;
        applyLayout(AspectRatio.VIDEO_LAYOUT_CUSTOM, r);
    }

    /**
     * 根据预设比列和自定义比例经过混合运算的到真实的比列
     *
     * @param videoLayout  比列列表中的比例
     * @param finalPercent 比列列表中的比例转换的浮点数
     */
    private void applyLayout(AspectRatio videoLayout, float finalPercent) {
        // Needs a player and a known portrait height; otherwise it reports code 995 and returns,
        // which sets the error state. In landscape it fits the video to the screen and scales by
        // the preset or custom factor. In portrait it fits the video into the parent height and
        // ignores the factor.
        if (mediaPlayer == null || parentLayoutHeight == 0) {
            reportError(new NullPointerException("mMediaPlayer为空或父布局高为0"), 995);
            return;
        }

        // The code treats this value as width over height: the width is derived as height × ratio
        // and the height as width / ratio.
        float videoRatio = mediaPlayer.getVideoAspectRatio();
        if (fullScreen) {   //全屏状态
            // In fullscreen the stored screen height becomes the layout width, so the long side is
            // horizontal.
            screenWidth = MainActivity.screenHeightPx;
            screenHeight = MainActivity.screenWidthPx;
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (videoLayout == AspectRatio.VIDEO_LAYOUT_FULLSCREEN) {   //满屏（比例）播放
                lp.width = screenWidth;
                lp.height = screenHeight;
            } else if (screenRatio <= 1) {   //当前屏幕的长小于宽时
                lp.width = screenWidth;   //宽为屏幕宽
                lp.height = screenHeight;    //高为屏幕高
            } else {   //当前屏幕的长大于宽时
                int surfaceHeight;
                int surfaceWidth;
                // Wide video fills the width, and tall video fills the height. With a 1920×1080
                // landscape screen and ratio 1.78, the surface is 1920×1078 after int truncation;
                // the 75% preset gives 1440×808.
                if (videoRatio > 1) {
                    surfaceWidth = screenWidth;
                    surfaceHeight = (int) (surfaceWidth / videoRatio);
                } else {
                    surfaceHeight = screenHeight;
                    surfaceWidth = (int) (surfaceHeight * videoRatio);
                }
                FileLogger.logDebug(TAG, "setVideoLayoutRatio " + videoLayout);
                // A custom ratio outside (0,1], including the 0 set by setRatioModel(4), means
                // full fitted size.
                if (videoLayout == AspectRatio.VIDEO_LAYOUT_CUSTOM) {
                    if (ratio <= 0 || ratio > 1) {
                        lp.width = surfaceWidth;
                        lp.height = surfaceHeight;
                    } else {
                        lp.width = (int) (surfaceWidth * ratio);
                        lp.height = (int) (surfaceHeight * ratio);
                    }
                } else {
                    if (finalPercent <= 0 || finalPercent > 1) {
                        lp.width = surfaceWidth;
                        lp.height = surfaceHeight;
                    } else {
                        lp.width = (int) (surfaceWidth * finalPercent);
                        lp.height = (int) (surfaceHeight * finalPercent);
                    }
                }
            }
            FileLogger.logDebug(TAG, "lp.width " + lp.width);
            FileLogger.logDebug(TAG, "lp.height " + lp.height);
            setLayoutParams(lp);
        } else {
            // Portrait uses the full screen width and the parent's stored height as the box, and
            // also stores them in screenWidth/screenHeight.
            int surfaceHeight = screenHeight = parentLayoutHeight;
            int surfaceWidth = screenWidth = MainActivity.screenWidthPx;
            ViewGroup.LayoutParams lp = getLayoutParams();
            //当前屏幕的宽高比大于1（锁定为非全屏）
            if (screenRatio > 1) {
                // For a 1080-wide screen with a 608 parent: a ratio of 1.78 gives 1080×606 after
                // truncation, and a ratio of 0.5625 gives 342×608.
                if (videoRatio > 1) {
                    surfaceWidth = screenWidth;
                    surfaceHeight = (int) (surfaceWidth / videoRatio);
                } else {
                    surfaceHeight = parentLayoutHeight;
                    surfaceWidth = (int) (surfaceHeight * videoRatio);
                }

                FileLogger.logDebug("VideoLayout", "surfaceHeight " + surfaceHeight + " surfaceWidth " + surfaceWidth);
                FileLogger.logDebug("VideoLayout", "mSurfaceHeight " + screenHeight + " mParentLayoutHeight" + parentLayoutHeight);
                // A fitted size that overflows the box falls back to MATCH_PARENT in both
                // directions.
                if (surfaceWidth <= screenWidth && surfaceHeight <= parentLayoutHeight) {
                    lp.width = surfaceWidth;
                    lp.height = surfaceHeight;
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                FileLogger.logDebug("VideoLayout", "1 width " + lp.width + " height " + lp.height);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                FileLogger.logDebug("VideoLayout", "2 width " + lp.width + " height " + lp.height);
            }
            setLayoutParams(lp);
        }
        // The surface buffer keeps the video's own pixel size whatever the view size, so the
        // system scales the frames to the layout.
        getHolder().setFixedSize(videoWidth, videoHeight);
    }

    /**
     * getDefaultSize uses the video size only when a measure spec is UNSPECIFIED; otherwise the
     * spec size wins, so the layout params from applyLayout decide the final size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureModeSize = getDefaultSize(videoWidth, widthMeasureSpec);
        int heightMeasureModeSize = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(widthMeasureModeSize, heightMeasureModeSize);
    }

    /**
     * The previous controller is hidden first so two controllers never show at once.
     */
    public void setMediaController(VitamioMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        bindController();
    }

    //跟随Activity生命周期：1 恢复播放，0 暂停播放
    public void lifeCycleWithActivity(int state) {
        // State 1 resumes only a pause this method caused, not one made by the user. State 0
        // pauses only when not already paused (4), so resuming later will not override a user
        // pause. Failures report code 994.
        try {
            if (pausedByActivity && state == 1) {
                start();
                FileLogger.logDebug(TAG, "lifeCycleWithActivity start");
            } else if (!pausedByActivity && playerState != 4 && state == 0) {
                pausedByActivity = true;
                pause();
                FileLogger.logDebug(TAG, "lifeCycleWithActivity pause");
            }
        } catch (Exception e) {
            reportError(e, 994);
        }
    }

    /**
     * Outside listener, called after the internal prepare handling has finished.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    //视频尺寸改变监听类对象
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            FileLogger.logDebug(TAG, width + " " + height);
            // The size comes from the player, not from the callback arguments. Layout is redone
            // only once both dimensions are known.
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();

            if (videoWidth != 0 && videoHeight != 0) {
                setVideoLayoutRatio(aspectRatio);
            }
        }
    };


    /**
     * MediaPlayer加载完毕监听类
     */
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

        // Resume order: the stored history position comes first, then any pending drag seek. When
        // a seek is issued, playback starts later in onSeekComplete; otherwise it starts here.
        @Override
        public void onPrepared(MediaPlayer mp) {
            FileLogger.logDebug(TAG, "onPrepared");
            playerState = 2;   //视频已准备

            if (mediaController != null) {
                mediaController.setEnabled(true);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Each new player starts at normal speed, so the chosen speed is applied again here.
            mediaPlayer.setPlaybackSpeed(playbackSpeed);    //设置倍数播放

            boolean isSeek = false;

            //状态正在播放
            if (targetState == 3) {
                // The resume position applies only when the target is playing. A pause requested
                // during preparation skips it.
                long resumePosition = getRecordTimeInPreferences();   //获取保存的播放时间点
                if (resumePosition != 0) {
                    seekTo(resumePosition);   //跳转到指定时间位置
                    isSeek = true;
                } else {
                    if (pendingSeekPosition != 0) {
                        seekTo(pendingSeekPosition);   //跳转到指定时间位置
                        isSeek = true;
                    }
                }
            }

            FileLogger.logDebug(TAG, String.valueOf(isSeek));
            // With no seek, playback starts if the video size is known. If the size is unknown it
            // starts only when the target is playing, and layout waits for the size-changed
            // callback.
            if (!isSeek) {
                if (videoWidth != 0 && videoHeight != 0) {
                    setVideoLayoutRatio(aspectRatio);
                    start();
                } else if (targetState == 3) {   //在无法获取到视频宽度的情况下
                    start();
                }
            } else {
                // On the seek path only the layout is applied; internalSeekListener calls start()
                // once the seek finishes.
                setVideoLayoutRatio(aspectRatio);
            }

            if (mediaController != null) {
                mediaController.clearOverlays();   //清除所有的提示语句
                mediaController.hideInitLayout();
            }

            // The outside listener gets the field mediaPlayer, which is the same player that is
            // preparing.
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener;


    /**
     * 播放完成的监听类
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            FileLogger.logDebug(TAG, "onCompletion");
            // Setting state 5 before saveProgress makes it store -1, so the next open starts from
            // 0. If the URL matches, videoLastPosition also becomes -1.
            playerState = 5;
            targetState = 5;
            saveProgress();
            if (mediaController != null) {
                if (living) {   //正在直播
                    mediaController.showToast(R.drawable.vitamio_media_live, "直播已结束");
                } else {
                    // Tapping the replay toast reopens the current URL through retry, but only
                    // when the network is connected.
                    mediaController.showToast(R.drawable.vitamio_media_replay, playFinishPrompt, new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (NetworkChecker.isConnected(context)) {
                                retry();
                            }
                        }
                    });
                }

                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener;


    /** mMediaPlayer接收到播放错误，调用接口 */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            FileLogger.logDebug(TAG, "OnErrorListener " + framework_err + " " + impl_err);
            // The error state makes isPlayable false, so later start, seek and position calls
            // become no-ops or return defaults.
            playerState = -1;
            targetState = -1;

            // Missing source: shows the same "not started" or "no source" text as openMediaPlayer
            // instead of an error. The outside listener is not called in this case.
            if ((TextUtils.isEmpty(currentUrl)) || uri == null) {
                if (mediaController != null) {
                    mediaController.showInitLayout();
                    mediaController.setInitText(living ? "直播尚未开始" : "未加载视频源");
                }
            } else {
                if (mediaController != null) {
                    mediaController.hide();

                    // A failed live stream shows a waiting message instead of the error panel.
                    if (living) {
                        mediaController.showInitLayout();
                        mediaController.setInitText("老师正在赶来的路上~");
                    } else {
                        mediaController.showError(framework_err, impl_err);
                    }
                }
                if (errorListener != null && errorListener.onError(mediaPlayer, framework_err, impl_err)) {
                    return true;
                }
            }
            // The result is true on every path, so the player always treats the error as handled;
            // the outside listener's return value does not change it.
            return true;
        }
    };


    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    /** 缓冲进度更新 */
    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored so getBufferPercentage can answer without querying the player; it resets to 0
            // on each open.
            bufferPercentage = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private MediaPlayer.OnInfoListener infoListener;


    /**
     * mMediaPlayer播放信息接口
     */
    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (704 == what) {
                long point = mediaPlayer.audioTrackInit();
                mediaPlayer.audioInitedOk(point);
            }
            switch (what) {
                case 700:
                    break;
                case 701:   //开始缓冲
                    // The player is paused directly, not through pause(), so playerState stays 3,
                    // nothing is saved, and targetState still says play.
                    if (isPlaying()) {
                        mediaPlayer.pause();
                        pausedForBuffering = true;
                    }

                    if (mediaController != null) {
                        if (NetworkChecker.isConnected(context)) {
                            mediaController.showLoading();
                        } else if (!cached) {
                            CustomToast toast = CustomToast.makeText(context, "网络已断开，缓存失败", Toast.LENGTH_SHORT);
                            toast.show();
                            VdsAgent.showToast(toast);
                        }
                    }
                    break;
                case 702:   //缓冲结束
                    // Playback resumes after buffering only if buffering caused the pause and the
                    // user has not paused through the controller.
                    if (pausedForBuffering && (mediaController == null || !mediaController.isPausedByUser())) {
                        mediaPlayer.start();
                    }
                    if (mediaController != null) {
                        mediaController.hideLoading();
                    }
                    break;
                case 901:
                    // 901 passes extra as the loading text value while the loading view is up.
                    if (mediaController != null && mediaController.isLoadingShowing()) {
                        mediaController.setLoadingText(extra);
                    }
                    break;
                default:
                    break;
            }
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            // Always reports the event as handled, whatever the outside listener returns.
            return true;
        }
    };


    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;


    /**
     * 播放跳转的完成监听类
     */
    private MediaPlayer.OnSeekCompleteListener internalSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            FileLogger.logDebug(TAG, "onSeekComplete");
            // Completes the deferred start from onPrepared, and also restarts playback after any
            // seek while the target is playing.
            if (targetState == 3) {
                start();

                if (mediaController != null) {
                    mediaController.showDefault();
                    mediaController.clearOverlays();
                }
            }

            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    /**
     * Set by setDefinition; it replaces currentDefinitionKey inside videoCode.
     */
    private String pendingDefinitionKey = null;
    /**
     * Index last chosen through setDefinition, reset to 0 when live mode turns on.
     */
    private int definition = 0;
    private boolean switchSucceeded = true;
    /**
     * The definition token assumed to be in videoCode now. It starts at "ld" and is updated after
     * every setDefinition call, including failed ones.
     */
    private String currentDefinitionKey = "ld";

    /**
     * Last requested URL after decoding. It may differ from playingUrl, which changes only once a
     * source is actually set.
     */
    private String currentUrl;

    public Bitmap getCurrentFrame() {
        try {
            if (mediaPlayer != null && isPlayable()) {
                return mediaPlayer.getCurrentFrame();
            }
        } catch (Exception e) {
            reportError(e, 993);
        }
        return null;
    }

    //允许播放的状态：非错误、非空闲、非准备中
    protected boolean isPlayable() {
        // The player counts as playable once prepared (2) and in any later state, including paused
        // (4) and completed (5).
        return mediaPlayer != null && playerState != -1 && playerState != 0 && playerState != 1;
    }

    /**
     * Each outside listener below is kept in a single slot, so setting one replaces the previous
     * one. The internal listeners call them after their own handling.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    //设置缓存大小
    public void setBufferSize(int bufferSize) {
        // Used only for local files, and only when the next player is opened.
        this.bufferSize = bufferSize;
    }

    //设置是否为本地视频
    public void setLocal(boolean local) {
        // The history store depends on isLocal, so the prefs are fetched again. Existing history
        // is not reloaded.
        isLocal = local;
        initHistoryPrefs(context);
        if (mediaController != null) {
            mediaController.setLocal(isLocal);
        }
    }

    public String getUrl() {
        return currentUrl;
    }

    public Uri getUri() {
        return uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public AspectRatio getmAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Relayouts immediately, so it reports an error (code 995) if no player exists or no
        // parent height is known.
        setVideoLayoutRatio(aspectRatio);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // Clamps to 0..1 before storing; 0 means full fitted size in applyLayout.
        if (ratio <= 0) {
            ratio = 0.0f;
        } else if (ratio > 1) {
            ratio = 1.0f;
        }
        this.ratio = ratio;
        setVideoLayoutRatio(ratio);
    }

    public void setVideoChroma(int format) {
        videoChroma = format;
    }

    public void setParentLayout(View view) {
        parentLayout = view;
        if (parentLayout != null) {
            parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
            // The portrait height is read from the layout params, so the parent must have explicit
            // params before this call.
            parentLayoutHeight = view.getLayoutParams().height;
        }
    }

    public interface ShareInfoProvider {
        String[] getShareInfo2();
    }

    public interface ScaleChangeListener {
        void onScaleChanged(boolean isFullscreen);
    }

    public interface DownloadListener2 {
        void onDownloadChanged(boolean canDownload);
    }


    public void setLiving(boolean living) {
        this.living = living;
        // Live streams use a different set of definitions, so the selected index goes back to 0.
        if (living) {
            definition = 0;
        }
        if (mediaController != null) {
            mediaController.setLiving(living);
        }
    }

    public boolean isLiving3() {
        return living;
    }

    public void setAlwaysLandScape(boolean landScape) {
        // Only flags and the controller are updated here; the Activity window and layout change on
        // the next setFullscreenMode.
        landscapeLocked = fullScreen = landScape;
        if (mediaController != null) {
            mediaController.setAlwaysLandScape(landScape);
            mediaController.setFullscreen2(fullScreen);
        }
    }

    /**
     * Covariant override of View.getTag that returns the current history record instead of the
     * View's stored tag.
     */
    @Override
    public VideoHistory getTag() {
        return history;
    }

    public void setDownLoadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setShareListener(ShareInfoProvider shareListener) {
        this.shareInfoProvider = shareListener;
    }

    public void setOnScaleChangeListener(ScaleChangeListener scaleListener) {
        this.scaleChangeListener = scaleListener;
    }

    @Override
    public void start() {
        // With the mobile-data warning active, the tap handler calls start() again once the flag
        // is cleared.
        if (flowPrompt) {   //流量提醒
            if (mediaController != null) {
                mediaController.showMobileDataWarning();
                mediaController.setFlowTextOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (!MainActivity.allowMobileData) {
                            MainActivity.mobileDataPlayMode = 1;
                        }
                        flowPrompt = false;
                        start();
                        mediaController.hideFlowLayout();
                    }
                });
            }
            return;
        }
        // When the player is not playable yet, only targetState is recorded, and onPrepared or
        // onSeekComplete starts playback later.
        if (isPlayable()) {
            mediaPlayer.start();
            if (mediaController != null) {
                mediaController.setPlaying(true);
                mediaController.clearOverlays();
            }
            pausedForBuffering = false;
            pausedByActivity = false;
            playerState = 3;
        }
        targetState = 3;
    }


    @Override
    public void pause() {
        // Progress is saved on every effective pause, so a resume point exists even if the process
        // dies while paused.
        if (isPlayable() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            saveProgress();
            if (mediaController != null) {
                mediaController.setPlaying(false);
            }
            playerState = 4;
        }
        // targetState is set even when nothing was playing, so a pause requested during
        // preparation stops onPrepared from starting playback.
        targetState = 4;
    }


    @Override
    public long getDuration() {
        // A positive duration is cached after the first query. Unplayable states reset the cache
        // to -1, which saveProgress treats as unknown.
        if (isPlayable()) {
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        duration = -1;
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (isPlayable()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void seekTo(long msec) {
        // Before preparation the position is kept in pendingSeekPosition and applied later by
        // onPrepared or surfaceChanged.
        if (isPlayable()) {
            mediaPlayer.seekTo(msec);
            pendingSeekPosition = 0;
            // Seeking on a completed video restarts playback from the new point.
            if (playerState == 5) {
                if (mediaController != null) {
                    mediaController.showDefault();
                }
                start();
            }
        } else {
            pendingSeekPosition = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayable() && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isLiving() {
        return living;
    }

    public int getBufferPercentage() {
        // Returns 0 whenever no player exists, even though the last value is kept.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public void retry() {
        // Skips the definition check, which would reject reopening the URL that is already loaded.
        openUrl(currentUrl, false);
    }

    @Override
    public void onOrientationChanged(int i, OrientationSensor.OrientationState orientationState) {
        // Orientation changes are ignored while landscape is locked or the controller's screen
        // lock is on. Reverse portrait still leaves fullscreen but lets the sensor choose either
        // portrait.
        if (landscapeLocked) return;
        if (mediaController != null && mediaController.isScreenLocked()) return;
        if (orientationState == OrientationSensor.OrientationState.PORTRAIT) {
            setFullscreenMode(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationState == OrientationSensor.OrientationState.REVERSE_PORTRAIT) {
            setFullscreenMode(false, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientationState == OrientationSensor.OrientationState.LANDSCAPE) {
            setFullscreenMode(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationState == OrientationSensor.OrientationState.REVERSE_LANDSCAPE) {
            setFullscreenMode(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void setFullscreen(boolean fullScreen) {
        // Manual toggling always uses the standard landscape or portrait orientation.
        int targetOrientation = fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            setFullscreenMode(fullScreen, targetOrientation);
        } catch (Exception e) {
            reportError(e, 997);
        }
    }

    public void setFullscreenMode(boolean fullscreen, int screenOrientation) {
        try {
            // Without a parent layout, it reports code 996, shows a toast and changes nothing.
            if (parentLayout == null) {
                throw new IllegalArgumentException("视频播放器VitamioVideoView的父布局mParentLayout不允许为空");
            }
        } catch (Exception e) {
            reportError(e, 996);
            CustomToast toast = CustomToast.makeText(context, "mParentLayout为空", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        // The context must be an Activity; any cast or window failure is caught below and reported
        // as 997.
        Activity activity = ((Activity) context);
        ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
        try {
            if (fullscreen) {   //全屏
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parentLayout.setLayoutParams(lp);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   //进行满屏播放
                activity.setRequestedOrientation(screenOrientation);   //设置屏幕方向
            } else {   //非全屏
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Leaving fullscreen restores the height captured in setParentLayout.
                lp.height = parentLayoutHeight;
                parentLayout.setLayoutParams(lp);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   //退出满屏播放
                activity.setRequestedOrientation(screenOrientation);   //设置屏幕方向
            }
            this.fullScreen = fullscreen;
            if (mediaController != null) {
                FileLogger.logDebug(TAG, "onFullScreen");
                mediaController.setFullscreen2(fullscreen);
            }
            // Layout is redone after the fullScreen field changes, because applyLayout picks its
            // branch from it.
            setVideoLayoutRatio(aspectRatio);

            if (scaleChangeListener != null) {
                scaleChangeListener.onScaleChanged(fullscreen);
            }
        } catch (Exception e) {
            reportError(e, 997);
        }
    }

    @Override
    public void setPlayBackSpeed(float speed) {
        try {
            // Values are clamped to 0.5–2.0: 0.3 becomes 0.5 and 3 becomes 2.0. A player still
            // preparing gets the speed in onPrepared.
            if (speed <= 0.5) {
                playbackSpeed = 0.5f;
            } else if (speed >= 2) {   //最大倍速为2倍速
                playbackSpeed = 2.0f;
            } else {   //设置当前情况下的播放速度
                playbackSpeed = speed;
            }
            if (isPlayable()) {   //如果当前是可播放的情况
                mediaPlayer.setPlaybackSpeed(playbackSpeed);
            }
        } catch (Exception e) {
            reportError(e, 992);
        }
    }

    @Override
    public float getPlayBackSpeed() {
        return playbackSpeed;
    }

    @Override
    public void startDownload() {
        // The listener receives whether downloading is allowed, which is false for live streams.
        if (downloadListener != null) {
            downloadListener.onDownloadChanged(canDownload());
        } else {
            CustomToast toast = CustomToast.makeText(context, "暂未实现功能", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    @Override
    public boolean canDownload() {
        return !living;
    }

    @Override
    public boolean setDefinition(int definition) {   //清晰度切换
        // Indexes map to the tokens found in videoCode, and live and on-demand streams use
        // different tokens for 1 and 2. For an index outside 0–4, pendingDefinitionKey keeps its
        // previous value.
        switch (definition) {
            case 0:
                pendingDefinitionKey = "ld";
                break;
            case 1:
                if (isLiving3()) {
                    pendingDefinitionKey = "bd";
                } else {
                    pendingDefinitionKey = "sd";
                }
                break;
            case 2:
                if (isLiving3()) {
                    pendingDefinitionKey = "sd";
                } else {
                    pendingDefinitionKey = "hd";
                }
                break;
            case 3:
                pendingDefinitionKey = "hd";
                break;
            case 4:
                pendingDefinitionKey = "od";
                break;
            default:
                break;
        }
        //替换视频地址中的清晰度标识
        videoCode = videoCode.replace(currentDefinitionKey, pendingDefinitionKey);
        switchSucceeded = setVideoUrl(videoCode);   //切换视频
        // The key is updated even when the switch fails, so it keeps matching the token now inside
        // videoCode.
        currentDefinitionKey = pendingDefinitionKey;   //切换当前视频的清晰度为最新设置
        if (switchSucceeded) {   //切换清晰度成功
            this.definition = definition;
        }
        return switchSucceeded;
    }

    //获取当前的视频清晰度
    @Override
    public int getDefinition() {
        return definition;
    }

    //硬解码/软解码切换
    @Override
    public void setHardWareDecoder(boolean hardWareDecoder) {
        // Decoder switching is ignored above Android M, and also when the mode is unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        if (hardWareDecoder == this.hardWareDecoder)
            return;

        this.hardWareDecoder = hardWareDecoder;
        CustomToast toast = CustomToast.makeText(context, "正在为您切换" + (this.hardWareDecoder ? "硬" : "软") + "解", Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
        // The player is rebuilt from the current URL, because the decoder choice is fixed when the
        // MediaPlayer is constructed.
        openUrl(currentUrl, false);
    }

    @Override
    public boolean getHardWareDecoder() {
        return hardWareDecoder;
    }


    @Override
    public void setRatioModel(int ratioModel) {
        // Index 4 selects custom mode with ratio 0, which applyLayout draws at full fitted size.
        switch (ratioModel) {   //依次为全屏、原始、75%、50%、自定义
            case 0:
                setAspectRatio(AspectRatio.VIDEO_LAYOUT_FULLSCREEN);
                break;
            case 1:
                setAspectRatio(AspectRatio.VIDEO_LAYOUT_ABSOLUTELY);
                break;
            case 2:
                setAspectRatio(AspectRatio.VIDEO_LAYOUT_SEVENTYFIVE_PERCENT);
                break;
            case 3:
                setAspectRatio(AspectRatio.VIDEO_LAYOUT_HALF_SCREEN);
                break;
            case 4:
                setRatio(0.0f);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getShareInfo() {
        return shareInfoProvider != null ? shareInfoProvider.getShareInfo2() : null;
    }

    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public int getRatioModel() {
        // Reverses setRatioModel; an unmatched value falls back to 1.
        if (aspectRatio == AspectRatio.VIDEO_LAYOUT_ABSOLUTELY) {
            return 1;
        } else if (aspectRatio == AspectRatio.VIDEO_LAYOUT_FULLSCREEN) {
            return 0;
        } else if (aspectRatio == AspectRatio.VIDEO_LAYOUT_SEVENTYFIVE_PERCENT) {
            return 2;
        } else if (aspectRatio == AspectRatio.VIDEO_LAYOUT_HALF_SCREEN) {
            return 3;
        } else if (aspectRatio == AspectRatio.VIDEO_LAYOUT_CUSTOM) {
            return 4;
        }
        return 1;
    }

    /**
     * 设置视频上一次播放的位置
     *
     * @param position
     */
    public void setVideoLastPostion(long position) {
        // Copied into new history records by loadHistory for online videos, and overwritten by
        // saveProgress when the same URL is saved.
        videoLastPosition = position;
    }

    public void setChannelNumber(String number) {
        channelNumber = number;
    }

    public void setPlayfinishprompt(String playingfinish) {
        playFinishPrompt = playingfinish;

    }

    /**
     * Only affects whether the offline toast appears when buffering starts.
     */
    public void setisCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Ties the player's lifetime to the surface. Creation attaches the holder or opens the player,
     * and destruction saves progress and releases it, so a returning surface reopens the video and
     * onPrepared resumes from the saved point.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A drag seek made before preparation is applied on resize, but only if the target is
            // playing.
            boolean showStart = targetState == 3;
            if (mediaPlayer != null && showStart && pendingSeekPosition != 0) {
                seekTo(pendingSeekPosition);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder must be stored before openMediaPlayer, which returns early without it.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
                onSurfaceReady();
            } else {
                openMediaPlayer();
            }
            // The orientation sensor runs only while a surface exists.
            enableOrientationSensor();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            FileLogger.logDebug(TAG, "surfaceDestroyed");
            surfaceHolder = null;
            if (mediaController != null) {
                mediaController.hide();
            }
            disableOrientationSensor();
            // release(true) also clears targetState, so nothing starts on its own until the player
            // is reopened.
            release(true);
        }
    };
}
