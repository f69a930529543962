/*
 * Plays a question's video full screen in landscape, using the path and title passed in the
 * intent. onCreate configures the view once and applies the URL through a handler message. For
 * non-local videos it also creates a study heartbeat and a play progress reporter, each driven by
 * a timer task. The lifecycle drives both: onResume starts the heartbeat, onPause cancels it and
 * starts the reporter, and a back press cancels and clears both and drops pending handler
 * messages.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prisavan.R;
import com.prisavan.vitamio.BaseVideoActivity;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.prisavan.vitamio.VitamioVideoViewOffLine;

import java.util.TimerTask;

import app.common.FileLogger;
import app.common.PlayProgressReporter;
import app.common.StudyHeartbeat;

/**
 * 视频播放界面
 */
public class QuestionVideoAct extends BaseVideoActivity implements
        VitamioMediaController.DoubleTapListener, VitamioVideoViewOffLine.DownloadListener2, VitamioVideoViewOffLine.ShareInfoProvider,
        VitamioVideoViewOffLine.ScaleChangeListener {
    public String vid;
    private String videoPath;
    private String title;
    private String courseId;
    private String model;

    private VitamioVideoViewOffLine videoView;
    private VitamioMediaController mediaController;
    //是否是本地视频
    private boolean isLocal = false;
    /**
     * Defaults to false, which is also the fallback when the intent has no isCached extra.
     */
    private boolean isCached = false;
    private StudyHeartbeat studyHeartbeat;
    private PlayProgressReporter progressReporter;
    /**
     * Copies vid; both timer tasks skip their work while it is empty.
     */
    private String videoId;
    //播放位置（秒）
    private long playPositionSeconds = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_question);
        setFullScreenMode(true);
        vid = getIntent().getStringExtra("vid");
        videoPath = getIntent().getStringExtra("videoPath");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("courseid");
        model = getIntent().getStringExtra("model");
        isCached = getIntent().getBooleanExtra("isCached", isCached);
        isLocal = getIntent().getBooleanExtra("isLocal", false);

        videoId = vid;

        FileLogger.logDebug("QuestionVideoAct",videoPath);
        initPlayer();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        videoView = findViewById(R.id.act_video_alivc_video_view);
        mediaController = findViewById(R.id.act_video_alivc_video_controller);
        videoView.setMediaController(mediaController);
        videoView.setLocal(isLocal);
        videoView.setAlwaysLandScape(true);
        videoView.setRatioModel(0);
        videoView.setParentLayout(findViewById(R.id.act_video_video_layout));
        videoView.setPlayfinishprompt("视频播放完成 \n点击重新播放");
        videoView.setisCached(isCached);
        videoView.setLocal(isLocal);

        // 要播放的视频path 显示的名称
        handler.sendEmptyMessage(0);

        // Local playback gets neither a heartbeat nor a reporter, so the lifecycle methods skip
        // them through their null checks.
        if (!isLocal) {
            studyHeartbeat = new StudyHeartbeat(context);
            studyHeartbeat.setTimerTask(heartbeatTask);
            progressReporter = new PlayProgressReporter(context);
            progressReporter.setTimerTask(reportTask);
        }
    }

    /**
     * Message 0 hands the path and title to the view; with an empty path the view gets no source.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!TextUtils.isEmpty(videoPath)) {
                    videoView.setUrlWithTitle(videoPath, title);
                }
            }

        }
    };
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            if (videoView == null) return;

            if (videoView.getCurrentPosition() > 0) {
                // The position is in milliseconds and is truncated to seconds, so 65,400 ms
                // becomes 65; a zero position keeps the last value that was seen.
                playPositionSeconds = videoView.getCurrentPosition() / 1000;
            }
            // Nothing is reported until at least one second has been played, nor once back has
            // cleared the reporter.
            PlayProgressReporter reporter = progressReporter;
            if (TextUtils.isEmpty(videoId) || playPositionSeconds < 1 || reporter == null) {
                return;
            }
            reporter.reportProgress(videoId, String.valueOf(playPositionSeconds), model, videoView.getTitle(), courseId);
        }
    };

    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Same local copy as in reportTask, for the same reason.
            StudyHeartbeat heartbeat = studyHeartbeat;
            if (TextUtils.isEmpty(videoId) || heartbeat == null) {
                return;
            }
            heartbeat.sendHeartbeat(videoId, model);
        }
    };

    @Override
    public VitamioVideoView getVideoView() {
        return null;
    }

    @Override
    public void onDoubleTapPlay(boolean lock) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Passes 1 to the video view on resume and 0 on pause.
            videoView.lifeCycleWithActivity(1);
        }
        // The heartbeat starts on resume and stops on pause.
        if (studyHeartbeat != null && !studyHeartbeat.isRunning()) {
            studyHeartbeat.start(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.lifeCycleWithActivity(0);
        }
        if (studyHeartbeat != null) {
            studyHeartbeat.cancel();
        }

        // The reporter is started on pause only if it is not already running, and onResume does
        // not cancel it.
        if (progressReporter != null && !progressReporter.isRunning()) {
            progressReporter.start(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (studyHeartbeat != null) {
            // Nulling both fields makes the later onPause and onDestroy skip them, and the timer
            // tasks stop at their null checks.
            studyHeartbeat.cancel();
            studyHeartbeat = null;
        }
        if (progressReporter != null) {
            progressReporter.cancel();
            progressReporter = null;
        }
        if (handler != null) {
            // Passing null removes every pending message and callback before the handler is
            // dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen without a back press; here the fields are cancelled but not
        // cleared.
        if (studyHeartbeat != null) {
            studyHeartbeat.cancel();
        }
        if (progressReporter != null) {
            progressReporter.cancel();
        }
    }

    @Override
    public VitamioVideoViewOffLine getOfflineVideoView() {
        return videoView;
    }

    @Override
    public void onDownloadChanged(boolean canDownload) {

    }

    @Override
    public String[] getShareInfo2() {
        return new String[0];
    }

    @Override
    public void onScaleChanged(boolean isFullScreen) {

    }
}
