/*
 * Plays one chapter lesson video and shows handout, catalog and optional teacher pages under it in
 * a ViewPager. onCreate requests the video's code through loadVideoInfo. A successful reply fills
 * motionVideoData, then either starts playback directly on Wi-Fi or shows a mobile data warning,
 * and sends message 1 so handler attaches LessonPagerAdapter. That adapter hands motionVideoData,
 * chaptersAndLessons and kpId to the fragments as arguments. Two TimerTasks, run by StudyHeartbeat
 * and PlayProgressReporter, are started in onResume and stopped in onPause and onDestroy; both
 * report studyKpId with moduleType. Leaving with back asks for an evaluation unless the server
 * reported one or the dialog was already answered.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.CatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.common.HttpUtil;
import app.common.LifecycleHelper;
import app.common.NetworkChecker;
import app.common.PlayProgressReporter;
import app.common.StatusBarUtil;
import app.common.StudyHeartbeat;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import download.DownloadHelper;
import manager.AppSettingsManager;

/**
 * 名称：播放章节课
 */
public class PlayChaptersAndLessonsActivity extends BaseActivity implements View.OnClickListener, VitamioMediaController.DoubleTapListener, VitamioVideoView.DownloadListener2, VitamioVideoView.NetworkChangeListener, VitamioVideoView.FullscreenListener, VitamioVideoView.ShareListener {
    private View catalogIndicatorView;
    private View teacherIndicatorView;
    private String moduleType;
    private String courseId;
    private ChaptersAndLessons chaptersAndLessons;
    private FrameLayout videoLayout;
    private ImageView playButton;
    private boolean landscape;
    /**
     * Stays false until onNetworkChanged reports Wi-Fi. loadVideoInfo reads it to choose between
     * playing at once and showing the mobile data warning, so a reply that arrives before any
     * network callback shows the warning.
     */
    private boolean wifiConnected;
    private String studyKpId;
    /**
     * In the shown code both flags are only set to true, and always together: when the server says
     * the lesson was already evaluated, or from either button of the evaluation dialog.
     * onBackPressed leaves without the dialog only when both are true.
     */
    private boolean evaluationPending;
    private boolean evaluationPrompted;
    private StudyHeartbeat studyHeartbeat;
    private LifecycleHelper lifecycleHelper;
    private PlayProgressReporter watchRecorder;
    private NetworkImageView videoCover;
    private ViewPager pager;
    /**
     * Page order matters: index 0 is the handout, 1 the catalog and 2 the teacher page, which
     * exists only when hideTeacherTab is false. Tab clicks, selectTab and
     * LessonPagerAdapter.getItem all rely on these indexes.
     */
    private List<Fragment> fragments;
    private LessonPagerAdapter pagerAdapter;
    private String parentTitle;
    private String videoTitle;
    /**
     * Set from the "kpid" extra and reassigned by every loadVideoInfo call. It is also passed to
     * the fragments, the last-video record, the download helper and the evaluation screen.
     */
    public String kpId;
    private boolean hideTeacherTab;
    public VitamioVideoView videoView;
    public VitamioMediaController mediaController;
    private RelativeLayout handoutTab;
    private RelativeLayout catalogTab;
    private RelativeLayout teacherTab;
    private TextView handoutText;
    private TextView catalogText;
    private TextView teacherText;
    private View handoutIndicatorView;
    /**
     * Null until the first successful getvideocode reply. After that it feeds playback, the cover
     * image, the evaluation flags and the handout and teacher fragments.
     */
    private MotionVideoData motionVideoData = null;
    private boolean autoPlayEnabled = true;
    /**
     * Set true when a runnable posted by playVideo calls videoView.play, and reset to false on
     * each getvideocode reply. onResume uses it to keep the play button hidden.
     */
    public boolean videoStarting = false;
    /**
     * Seconds of the last positive playback position. The value -1 means none yet, which keeps
     * progressTask from reporting.
     */
    private long playedSeconds = -1;
    public boolean pendingRefresh = false;
    //计时器，定时记录播放进度
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            // Positions are in milliseconds and integer division truncates, so 2500 ms gives 2 and
            // 800 ms gives 0. A position of 0 leaves the previous value in place, so a stopped
            // player keeps reporting the last second it reached.
            if (videoView.getCurrentPosition() > 0) {
                playedSeconds = videoView.getCurrentPosition() / 1000;
            }
            // Nothing is sent until at least one whole second has played, for example while
            // playedSeconds is still -1 or 0.
            if (TextUtils.isEmpty(studyKpId) || playedSeconds < 1) {
                return;
            }
            watchRecorder.report(studyKpId, String.valueOf(playedSeconds), moduleType, videoView.getTitle(), courseId);
        }
    };

    //计时器，定时发送学习心跳
    private TimerTask studyTask = new TimerTask() {
        @Override
        public void run() {
            // The heartbeat carries only the lesson id and module type, no position, so it is sent
            // whenever an id is present, whether or not the video is playing.
            if (TextUtils.isEmpty(studyKpId)) {
                return;
            }
            studyHeartbeat.sendHeartbeat(studyKpId, moduleType);
        }
    };
    /**
     * Main-thread handler. It receives message 1 after each successful video info reply, and it
     * also runs the runnables posted by playVideo and preparedListener.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 arrives once per successful getvideocode reply. The adapter is built only
            // on the first one, so later replies do not replace the pages, and the catalog page is
            // selected by default.
            if (msg.what == 1) {
                AppSettingsManager.getInstance().saveLastVideo(context, videoTitle, courseId, kpId);
                //首次拿到视频信息后创建适配器
                if (pagerAdapter == null) {
                    pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(1);
                }
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
        }
    };
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer player) {
            // On prepare the video is held paused with the play button shown, so the user starts
            // it from onClick. If the player is not yet playing, a runnable checks every 100 ms
            // until it is, then pauses it and also hides the cover. That loop ends only when
            // playing begins or when onDestroy clears the handler.
            if (player.isPlaying()) {
                videoView.pausePlay();
                playButton.setVisibility(View.VISIBLE);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player.isPlaying()) {
                            videoView.pausePlay();
                            playButton.setVisibility(View.VISIBLE);
                            videoCover.setVisibility(View.GONE);
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_class_activity_layout);
        // "kpid" is the lesson id and is also used as studyKpId for both timers. "model" is the
        // module type, and an empty "courseid" falls back to the current course.
        Intent intent = getIntent();
        hideTeacherTab = intent.getBooleanExtra("hideTeacherTag", false);
        kpId = intent.getStringExtra("kpid");
        moduleType = intent.getStringExtra("model");
        studyKpId = kpId;
        courseId = intent.getStringExtra("courseid");
        if (TextUtils.isEmpty(courseId)) {
            if (App.getInstance().currentCourse != null) {
                courseId = App.getInstance().currentCourse.getId();
            } else {
                // With no course id at all, the user sees a message whose button finishes the
                // activity; onCreate itself carries on to the steps below.
                showMessageDialog("暂时与母星失去联络了，\n请稍候尝试", (which, view) -> finish());
            }
        }
        chaptersAndLessons = (ChaptersAndLessons) intent.getSerializableExtra("chaptersAndLessons");
        // The request is sent before the views are looked up. Its reply handlers use videoView,
        // videoCover, mediaController and pager, which initViews and initVideoPlayer assign below.
        loadKpidVideo();
        initViews();
        initVideoPlayer();
        // The timers are only attached here; onResume, which runs after onCreate, starts them.
        studyHeartbeat = new StudyHeartbeat(context);
        studyHeartbeat.setTask(studyTask);
        watchRecorder = new PlayProgressReporter(context);
        watchRecorder.setTask(progressTask);
    }

    /**
     * 加载kpid视频信息
     */
    private void loadKpidVideo() {
        loadVideoInfo(kpId);
    }

    /**
     * 初始化Tab和ViewPager
     */
    private void initViews() {
        // 容纳fragment的集合
        fragments = new ArrayList<Fragment>();
        //初始化讲义、目录、讲师介绍Fragment
        HandOutFragment handfragment = new HandOutFragment();
        fragments.add(handfragment);
        CatalogFragment catalogFragment = new CatalogFragment();
        fragments.add(catalogFragment);
        // The teacher tab and its page are added or left out together, so fragments holds two or
        // three entries to match the visible tabs.
        if (hideTeacherTab) {
            View teacherLayout = findViewById(R.id.teacher_rl);
            teacherLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(teacherLayout, View.GONE);
        } else {
            View teacherLayout = findViewById(R.id.teacher_rl);
            teacherLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(teacherLayout, View.VISIBLE);
            IntroductionTeachersFragment teachersFragment = new IntroductionTeachersFragment();
            fragments.add(teachersFragment);
        }
        pager = findViewById(R.id.id_view_pager);
        // A limit of 2 on each side keeps all three pages alive once they are created, even when
        // moving from the handout page to the teacher page.
        pager.setOffscreenPageLimit(2);
        // No adapter is attached yet, so the page is selected again when handler creates the
        // adapter.
        pager.setCurrentItem(1);
        // Swipes and tab clicks both end here, which keeps tab colors and indicators in step with
        // the page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //获取用户滑动或者点击位置
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        handoutTab = findViewById(R.id.handout_rl);
        handoutTab.setOnClickListener(this);
        catalogTab = findViewById(R.id.catalog_rl);
        catalogTab.setOnClickListener(this);
        teacherTab = findViewById(R.id.teacher_rl);
        teacherTab.setOnClickListener(this);
        handoutText = findViewById(R.id.handout_tv);
        catalogText = findViewById(R.id.catalog_tv);
        teacherText = findViewById(R.id.teacher_tv);
        handoutIndicatorView = findViewById(R.id.handout_v);
        catalogIndicatorView = findViewById(R.id.catalog_v);
        teacherIndicatorView = findViewById(R.id.teacher_v);
    }

    /**
     * Connects the player view, its controller and this activity's listener callbacks.
     * setSourceTag uses kpId and courseId as read in onCreate.
     */
    public void initVideoPlayer() {
        videoCover = findViewById(R.id.video_cover);
        videoLayout = findViewById(R.id.fragment_video_layout);
        videoView = findViewById(R.id.fragment_video_alivc_player);
        //播放按钮
        playButton = findViewById(R.id.video_play);
        playButton.setOnClickListener(this);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        mediaController.setonDoubleOnclick(this);
        TextView definitionText = mediaController.definitionText;
        definitionText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(definitionText, View.VISIBLE);
        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setLiving(false);
        //设置视频信息
        videoView.setSourceTag(kpId, courseId);
        //不是wifi环境手动点击启动
        mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                playVideo(motionVideoData.getVideocode());
                mediaController.hideFlowLayout();
            }
        });
    }

    /**
     * 自定义状态栏颜色
     */
    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, Color.BLACK);
    }

    /**
     * 重新设置三个Tab的选中状态
     *
     * @param position 选中的页
     */
    private void selectTab(int position) {
        // Exactly one tab gets the theme title color and a visible indicator, while the others get
        // g333333 and a hidden indicator. Any position other than 0, 1 or 2 changes nothing.
        if (position == 0) {
            handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
            handoutIndicatorView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handoutIndicatorView, View.VISIBLE);
            catalogText.setTextColor(getResources().getColor(R.color.g333333));
            catalogIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogIndicatorView, View.GONE);
            teacherText.setTextColor(getResources().getColor(R.color.g333333));
            teacherIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(teacherIndicatorView, View.GONE);
        } else if (position == 1) {
            handoutText.setTextColor(getResources().getColor(R.color.g333333));
            handoutIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handoutIndicatorView, View.GONE);
            catalogText.setTextColor(getResources().getColor(R.color.theme_bar_title));
            catalogIndicatorView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(catalogIndicatorView, View.VISIBLE);
            teacherText.setTextColor(getResources().getColor(R.color.g333333));
            teacherIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(teacherIndicatorView, View.GONE);
        } else if (position == 2) {
            handoutText.setTextColor(getResources().getColor(R.color.g333333));
            handoutIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handoutIndicatorView, View.GONE);
            catalogText.setTextColor(getResources().getColor(R.color.g333333));
            catalogIndicatorView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogIndicatorView, View.GONE);
            teacherText.setTextColor(getResources().getColor(R.color.theme_bar_title));
            teacherIndicatorView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(teacherIndicatorView, View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Tab ids map to the same indexes as the fragments list.
        switch (view.getId()) {
            //讲义
            case R.id.handout_rl:
                pager.setCurrentItem(0);
                break;
            //目录
            case R.id.catalog_rl:
                pager.setCurrentItem(1);
                break;
            //讲师介绍
            case R.id.teacher_rl:
                pager.setCurrentItem(2);
                break;
            case R.id.video_play:
                // Starts playback only after a video code has been loaded. It also hides the cover
                // and sets MainActivity.isDialogEnabled to false.
                if (motionVideoData != null && !TextUtils.isEmpty(motionVideoData.getVideocode()) && videoView != null) {
                    MainActivity.isDialogEnabled = false;
                    playButton.setVisibility(View.GONE);
                    videoCover.setVisibility(View.GONE);
                    videoView.startPlay();
                }
                break;
        }
    }

    /**
     * 获取视频播放地址
     */
    public void loadVideoInfo(final String kpId) {
        // The id is stored first so the reply handlers and LessonPagerAdapter use the lesson being
        // loaded. Definition "ld" is sent with every request.
        this.kpId = kpId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("vid", kpId);
        params.put("type", moduleType);
        params.put("courseid", courseId);
        params.put("market", App.market);
        params.put("definition", "ld");
        params.put("ip", NetworkChecker.getIp());
        showLoading(false);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            public void onResponse(String data) {
                PlayChaptersAndLessonsActivity.this.dismissLoading();
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    // optInt returns 0 when errcode is absent, so a reply without that key takes
                    // the success path.
                    final int errcode = json.optInt("errcode");
                    String errmsg = json.optString("errmsg");
                    // Each reply clears the started flag; it becomes true again only when the
                    // runnable posted by playVideo runs.
                    videoStarting = false;
                    if (errcode == 0) {
                        Gson gson = new Gson();
                        // The whole reply is mapped onto MotionVideoData, so its fields come
                        // straight from the top-level JSON keys.
                        motionVideoData = gson.fromJson(json.toString(), MotionVideoData.class);
                        parentTitle = App.getInstance().currentCourse != null ? App.getInstance().currentCourse.getTitle() : null;
                        videoTitle = motionVideoData.getTitle();
                        videoView.setVideocode(motionVideoData.getVideocode());
                        videoCover.setImageUrl(motionVideoData.getCover(), App.imageLoader);
                        videoView.setVideoPath1(motionVideoData.getVideocode());
                        // On Wi-Fi (wifiConnected is set from the network listener), playback
                        // starts at once. Otherwise the mobile data warning waits for the user to
                        // confirm.
                        if (!wifiConnected) {
                            mediaController.showMobileDataWarning();
                        } else {
                            playVideo(motionVideoData.getVideocode());
                        }
                        //已评价过，退出时不再提示评价
                        if (motionVideoData.getIsEvaluation().equals("1")) {
                            evaluationPending = true;
                            evaluationPrompted = true;
                        }
                        handler.sendEmptyMessage(1);
                    } else if (errcode == 20003) {
                        showLoginDialog();
                    } else {
                        showMessageDialog(errmsg, new ConfirmDialog.DialogButtonListener() {
                            @Override
                            public void onClick(int which, View data) {
                                if (errcode == 10003) {
                                    context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseid", courseId).putExtra("from", false));
                                }
                                PlayChaptersAndLessonsActivity.this.dismissLoading();
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // On network failure the controller shows its no-network overlay, and its flow text
        // becomes a retry that calls loadVideoInfo again with the same id.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                PlayChaptersAndLessonsActivity.this.dismissLoading();
                mediaController.showNoNetwork();
                mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        mediaController.hideFlowLayout();
                        loadVideoInfo(kpId);
                    }
                });
            }
        };
        HttpUtil.request(context, tag, App.serverUrl + "/video/getvideocode", "【动态视频】获取视频地址", params, listener, errorListener);
    }

    /**
     * 视频播放
     *
     * @param vid 视频Id
     */
    private void playVideo(final String vid) {
        // The posted runnable runs after the current message finishes, so startPlay below is
        // called before videoView.play loads vid. An empty vid skips play, but startPlay still
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(vid)) {
                    videoStarting = true;
                    videoView.play(vid, motionVideoData.getTitle());
                }
            }
        });
        videoView.startPlay();
    }

    @Override
    public void onNetworkChanged(boolean wifiConnected, boolean networkConnected) {
        // Stored on every change so later replies take the right path. Losing Wi-Fi does not stop
        // a video that is already playing.
        this.wifiConnected = wifiConnected;
        if (wifiConnected) {
            // Switching to Wi-Fi before the video info has arrived does nothing here; the reply
            // then plays directly because wifiConnected is already true.
            if (motionVideoData == null || videoView == null) {
                return;
            }
            mediaController.hideFlowLayout();
            playVideo(motionVideoData.getVideocode());
        }
    }

    @Override
    public void onDownloadStateChanged(boolean canDownload) {
        // The download URL comes from the player's source tag and the title from getLessonTitle.
        // The lesson id, module type and the chapter-lesson label are passed along with it.
        DownloadHelper.handleDownload(PlayChaptersAndLessonsActivity.this, canDownload, videoView.getTag().getDownloadUrl(), getLessonTitle(), kpId, moduleType, "章节课", true);
    }

    public String getLessonTitle() {
        // Course title and video title are joined with no separator, so "Algebra" and "Lesson 3"
        // give "AlgebraLesson 3". Without a course title only the video title is returned, and
        // that is null before the first successful reply.
        if (!TextUtils.isEmpty(parentTitle)) {
            return parentTitle + videoTitle;
        }
        return videoTitle;
    }

    @Override
    public String[] fetchShareInfo() {
        return new String[0];
    }

    /**
     * 显示登录的dialog
     */
    public void showLoginDialog() {
        // Neither back nor an outside tap can cancel this dialog, so its two buttons are the only
        // way out. One opens ChooseLoginModeActivity and leaves this screen underneath; the other
        // finishes this activity.
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to the full display so the inflated layout covers the screen.
        params.height = display.getHeight();
        params.width = display.getWidth();
        window.setAttributes(params);
        dialog_view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog_view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialog_view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isStarted keeps a timer that is already running from being started a second time.
        if (studyHeartbeat != null && !studyHeartbeat.isStarted()) {
            studyHeartbeat.start(true);
        }
        if (watchRecorder != null && !watchRecorder.isStarted()) {
            watchRecorder.start(true);
        }
        if (videoView != null) {
            videoView.resumeState(1);
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
        //视频已开始播放时隐藏播放按钮
        if (videoStarting && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
        // refreshRequired is a static flag owned by SelectServicesActivity. It is reset after use
        // here, so the chapter list reloads once per setting.
        if (SelectServicesActivity.refreshRequired) {
            refreshChapters();
            SelectServicesActivity.refreshRequired = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while the screen is away; onResume starts them again.
        if (studyHeartbeat != null) {
            studyHeartbeat.stop();
        }
        if (watchRecorder != null) {
            watchRecorder.stop();
        }
    }

    /**
     * 刷新章节目录
     */
    public void refreshChapters() {
        // Both values come from onCreate's intent and its fallback; without them nothing is
        // requested.
        if (courseId == null || moduleType == null) {
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("type", moduleType);
        params.put("ip", NetworkChecker.getIp());
        params.put("from", "androidapp");
        showLoading(false);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            public void onResponse(String data) {
                PlayChaptersAndLessonsActivity.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(data);
                    final int errcode = json.optInt("errcode");
                    if (errcode == 0) {
                        Gson gson = new Gson();
                        // On success the catalog is replaced, its raw JSON and the course id are
                        // cached in default shared preferences, and the pager rebuilds its pages
                        // so the catalog fragment gets the new list. Replies with a nonzero
                        // errcode change nothing.
                        chaptersAndLessons = gson.fromJson(json.toString(), ChaptersAndLessons.class);
                        if (chaptersAndLessons != null) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("chaptersAndLessons", json.toString());
                            editor.putString("courseId", courseId);
                            editor.apply();
                            if (pagerAdapter != null) {
                                pagerAdapter.refreshFragments();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                PlayChaptersAndLessonsActivity.this.dismissLoading();
                showToast(R.string.network_error);
            }
        };
        HttpUtil.request(context, tag, App.serverUrl + "/video/getvideolist", "【动态视频】获取视频列表", params, listener, errorListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyHeartbeat != null) {
            studyHeartbeat.stop();
        }
        if (watchRecorder != null) {
            watchRecorder.stop();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
        if (handler != null) {
            // Clearing the handler drops a pending message 1, any queued play runnable and the 100
            // ms polling loop from preparedListener, so none of them touch views after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Only when the player is not fullscreen does it go on to
        // the evaluation check or exit.
        if (videoView != null && videoView.isFullscreen()) {
            //如果是全屏状态，返回退出全屏模式
            videoView.setFullscreen(false);
        } else {
            if (videoView != null) {
                //未评价时退出前提示评价
                if (!evaluationPending || !evaluationPrompted) {
                    showEvaluateDialog();
                } else {
                    // The player is released with true before the activity finishes.
                    videoView.release(true);
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 显示评价的对话框
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog_view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Setting both flags before calling onBackPressed again makes that call take the
                // release-and-exit branch instead of reopening this dialog.
                evaluationPending = true;
                evaluationPrompted = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog_view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //离开时评价
                evaluationPending = true;
                evaluationPrompted = true;
                // The evaluation screen gets the module type and lesson id, and this activity
                // still exits right after starting it.
                Intent intent = new Intent(PlayChaptersAndLessonsActivity.this, VideoEvaluationActivity.class);
                intent.putExtra("module", moduleType);
                intent.putExtra("videoid", kpId);
                startActivity(intent);
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialog_view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void onDoubleTapPlay(boolean isResetPlay) {
        // A reset play from the controller's double tap clears the cover and play button, just as
        // a play button click does.
        if (isResetPlay) {
            videoCover.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    /**
     * Pages come from the prebuilt fragments list rather than new instances. getItem sets their
     * arguments from the activity fields when the pager asks for each page.
     */
    class LessonPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Arguments are read at the moment each page is created. Because the adapter is only
            // attached after message 1, motionVideoData has already been set by then.
            if (position == 0) {
                bundle.putSerializable("motionVideoData", motionVideoData);
                bundle.putString("kpid", kpId);
                HandOutFragment handOutFragment = (HandOutFragment) fragments.get(position);
                handOutFragment.setArguments(bundle);
            } else if (position == 1) {
                bundle.putSerializable("chaptersAndLessons", chaptersAndLessons);
                bundle.putString("kpid", kpId);
                bundle.putString("module", moduleType);
                bundle.putBoolean("isExpand", true);
                CatalogFragment catalogFragment = (CatalogFragment) fragments.get(position);
                catalogFragment.setArguments(bundle);
            } else if (position == 2) {
                bundle.putSerializable("motionVideoData", motionVideoData);
                IntroductionTeachersFragment introductionTeachersFragment = (IntroductionTeachersFragment) fragments
                        .get(position);
                introductionTeachersFragment.setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Two or three, depending on hideTeacherTab.
            return fragments.size();
        }

        public void refreshFragments() {
            // Every fragment the manager holds is removed, not only pager pages. The commit allows
            // state loss, so it does not throw if state was already saved.
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            // New instances take the place of the old ones, built in the same order and with the
            // same teacher tab rule as initViews.
            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new CatalogFragment());
            if (hideTeacherTab) {
                View teacherLayout = findViewById(R.id.teacher_rl);
                teacherLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(teacherLayout, View.GONE);
            } else {
                View teacherLayout = findViewById(R.id.teacher_rl);
                teacherLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(teacherLayout, View.VISIBLE);
                IntroductionTeachersFragment teachersFragment = new IntroductionTeachersFragment();
                fragments.add(teachersFragment);
            }
            // Called on pagerAdapter, which is this adapter whenever refreshChapters reaches here.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as gone on notifyDataSetChanged. The pager then asks
            // getItem for all pages again, and they receive the refreshed chaptersAndLessons.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
