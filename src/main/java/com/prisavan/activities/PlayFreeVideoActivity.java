/*
 * Plays a course's free trial video, with a handout tab and a catalog tab below the player.
 * onCreate requests the free video list. The list response picks the first playable video and its
 * trial limit, then requests that video's detail. The detail response sets the stream code and
 * cover, then either plays or shows a no-network prompt, and posts message 821. Message 821 builds
 * the two-tab pager on first use and rebuilds it when the catalog fragment asks. Playback is
 * capped at limitedTime seconds: pressing play and finishing a seek both check the position, and
 * pause with a dialog once the cap is reached. Two timer tasks report heartbeat and position while
 * isPlaying is set. onDestroy releases the reporters, the player and any pending handler messages.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.google.gson.Gson;

import app.common.PlayProgressReporter;
import app.common.StatusBarUtil;
import app.common.StudyHeartbeat;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费试听视频播放页
 *
 */
public class PlayFreeVideoActivity extends BaseActivity implements View.OnClickListener,
        VitamioMediaController.DoubleTapListener,
        VitamioVideoView.NetworkChangeListener, VitamioVideoView.FullscreenListener, VitamioVideoView.ShareListener {

    //播放区域
    private FrameLayout videoLayout;
    public VitamioVideoView videoView;
    public VitamioMediaController mediaController;
    private ImageView playButton;
    private NetworkImageView coverImage;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;

    //讲义目录查询参数
    private String termId,gradType,moduleId,courseId;
    /**
     * Null until the detail response arrives; the play button and the flow/retry handlers read its
     * videocode.
     */
    private MotionVideoData motionVideoData;//播放视频数据
    /**
     * Set by the list response to the chosen video and again by loadVideoDetail. Both timer tasks
     * skip reporting while it is empty.
     */
    public String videoId;//当前播放视频节点id
    private FreeVideo freeVideo;//免费试听视频列表
    /**
     * Only filled when gradType is "1", while freeVideo is only filled for "2". The catalog tab
     * receives both, so one of them is null.
     */
    private FreeVideo.ListBean videoListBean;

    //底部导航tab
    private RelativeLayout handoutLayout, catalogLayout, teacherLayout;
    private TextView handoutTv, catalogTv, teacherTv;
    private View handoutIndicator, catalogIndicator, teacherIndicator;

    /**
     * Kept by this activity rather than read from the player. It is set on start, and cleared by
     * onPause, completion, the trial check and double-tap pause. The timer tasks read it.
     */
    public boolean isPlaying = false;//当前是否正在播放
    private boolean networkConnected, networkMobile;//当前网络状态

    /*播放进度记录上报*/
    private StudyHeartbeat studyHeartbeat;//心跳
    private PlayProgressReporter playRecorder;//播放进度记录服务
    /**
     * -1 means no position has been read yet. It keeps the last positive value when the player
     * later reports zero.
     */
    private long playedSeconds = -1;//已经播放到的时长
    /**
     * Index of the list group that held the chosen video, or -1 when started through playVideo. It
     * is passed to the catalog tab.
     */
    public int expandIndex;

    /**
     * Compared in whole seconds against the player position divided by 1000. It stays 0 until the
     * list response sets it.
     */
    private long limitedTime = 0;//限制试听时长（秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_class_activity_layout);
        Intent intent = getIntent();
        termId = intent.getStringExtra("termid");
        gradType = intent.getStringExtra("grad");
        // Fixed module value, the same one loadVideoDetail sends as "module".
        moduleId = "99999";
        courseId = App.getInstance().currentCourse.getId();
        // Views and player must be bound before initData, because the list request's responses use
        // them.
        initViews();
        initPlayer();
        initData();

        // The reporters are created after the first request is sent. Their tasks are switched on
        // with setRunning(true) in onResume.
        studyHeartbeat = new StudyHeartbeat(this.context);
        studyHeartbeat.setTask(heartbeatTask);
        playRecorder = new PlayProgressReporter(this.context);
        playRecorder.setTask(playRecordTask);//播放进度记录
    }

    private void initData() {
        requestFreeVideoList();
    }

    private void initViews() {
        handoutLayout = findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = findViewById(R.id.teacher_rl);
        // Hidden, so the pager holds only the handout and catalog fragments.
        teacherLayout.setVisibility(View.GONE);//老师介绍tab暂先隐藏
        teacherLayout.setOnClickListener(this);
        handoutTv = findViewById(R.id.handout_tv);
        catalogTv = findViewById(R.id.catalog_tv);
        teacherTv = findViewById(R.id.teacher_tv);
        handoutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);
        teacherIndicator = findViewById(R.id.teacher_v);

        // Backing list for TabPagerAdapter: index 0 is the handout and index 1 is the catalog.
        // refreshFragments replaces both entries.
        fragments = new ArrayList<>();
        fragments.add(new HandOutFragment());
        fragments.add(new FreeCatalogFragment());

        // No adapter is set here; the first 821 message creates it.
        viewPager = findViewById(R.id.id_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    /**
     * 初始化播放器
     */
    public void initPlayer() {
        coverImage = findViewById(R.id.video_cover);
        videoLayout = findViewById(R.id.fragment_video_layout);
        videoView = findViewById(R.id.fragment_video_alivc_player);
        playButton   = findViewById(R.id.video_play);
        playButton.setOnClickListener(this);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        mediaController.setonDoubleOnclick(this);//双击播放暂停监听
        mediaController.definitionText.setVisibility(View.VISIBLE);//显示切换清晰度

        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);//添加网络监听器
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnSeekCompleteListener(seekCompleteListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setLiving(false);

        // videoId is still null at this point, because it is only assigned once the list response
        // arrives.
        videoView.setSourceTag(videoId, courseId);

        // Initially plays on click. The detail response swaps in onFlowRetryClick when there is no
        // network.
        mediaController.setFlowTextOnClickListener(this::onFlowPlayClick);
    }

    private void showTrialEndDialog(){
        showConfirmDialog("温馨提示", "免费试听已结束，是否继续观看？", "继续观看",
                (dialog, which) -> {
                    // Opens the service selection screen with the current node, course and module.
                    startActivity(new Intent(this, SelectServicesActivity.class)
                            .putExtra("fromid", 4)
                            .putExtra("nodeid", videoId)
                            .putExtra("courseId", courseId)
                            .putExtra("module", moduleId));
                }, "取消", null);
    }

    /**
     * 检查是否试听结束
     */
    private boolean checkTrialTime(long currentTime){
        // Example with limitedTime 60: a position of 60400 ms gives 60, so playback is paused and
        // false is returned. 59900 ms gives 59 and returns true.
        if (currentTime >= limitedTime) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * 播放器定时上报
     */
    private TimerTask playRecordTask = new TimerTask() {
        @Override
        public void run() {
            if(videoView == null){
                return;
            }
            if (videoView.getCurrentPosition() > 0){//播放进度记录
                // Integer division truncates, so 125400 ms becomes 125 seconds.
                playedSeconds = videoView.getCurrentPosition() / 1000;
            }

            // Reports once at least one second has been played, or while playback is marked as
            // running and a position has been read. Nothing is reported before a video id is known.
            if (!TextUtils.isEmpty(videoId) && (playedSeconds >= 1 || isPlaying && playedSeconds >= 0) ) {
                // The title is read from the player at report time.
                playRecorder.report(videoId, String.valueOf(playedSeconds), moduleId, videoView.getTitle(), courseId);
            }
        }
    };

    /**
     * 学习心跳定时上报
     */
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Heartbeats are only sent while a video is known and playback is flagged as running.
            if (!TextUtils.isEmpty(videoId) && isPlaying) {
                studyHeartbeat.sendHeartbeat(videoId, moduleId);
            }
        }
    };

    @Override
    public void onPause(){
        super.onPause();
        // Clearing the flag stops heartbeats. onResume's check below only hides the button if
        // something sets the flag again before it runs.
        isPlaying = false;
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, Color.BLACK); //状态栏颜色
    }

    private void onPageChanged(int position) {
        // Position 0 is the handout tab and 1 is the catalog tab. The selected tab gets the theme
        // colour and a visible indicator.
        if (position == 0) {//讲义
            handoutTv.setTextColor(ContextCompat.getColor(context,R.color.theme_bar_title));
            handoutIndicator.setVisibility(View.VISIBLE);
            catalogTv.setTextColor(ContextCompat.getColor(context,R.color.g333333));
            catalogIndicator.setVisibility(View.GONE);
        } else if (position == 1) {//目录
            handoutTv.setTextColor(ContextCompat.getColor(context,R.color.g333333));
            handoutIndicator.setVisibility(View.GONE);
            catalogTv.setTextColor(ContextCompat.getColor(context,R.color.theme_bar_title));
            catalogIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.handout_rl://讲义
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl://目录
                viewPager.setCurrentItem(1);
                break;
            case R.id.video_play:
                // Ignored until the detail response has supplied a videocode.
                if(motionVideoData == null || TextUtils.isEmpty(motionVideoData.getVideocode()) || videoView == null) {
                    return;
                }
                MainActivity.isDialogEnabled = false;
                playButton.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                // The trial limit is checked before starting. Past the limit, the player stays
                // paused with the button shown, and the dialog is offered.
                if (checkTrialTime(videoView.getCurrentPosition() / 1000)){
                    videoView.start();
                    isPlaying = true;
                } else {
                    isPlaying = false;
                    showTrialEndDialog();
                }
                break;
        }
    }

    //非WIFI环境下点击播放
    final void onFlowPlayClick(View v) {
        playVideoUrl(motionVideoData.getVideocode());
        mediaController.hideFlowLayout();
    }

    //网络未连接时点击重新播放
    final void onFlowRetryClick(View v) {
        playVideoUrl(motionVideoData.getVideocode());
        mediaController.hideFlowLayout();
    }

    /**
     * 播放视频
     */
    private void playVideoUrl(String playUrl) {
        // The open runs later from the handler's queue. start() below is called right after
        // posting, without waiting for that open.
        handler.post(() -> {
            // The flag is only set when there is an address to open.
            if (!TextUtils.isEmpty(playUrl)) {//地址为空时不播放
                isPlaying = true;//标记为正在播放
                videoView.openVideoWithTitle(playUrl, motionVideoData.getTitle());
            }
        });
        videoView.start();//开始播放
    }

    /**
     * 网络切换监听回调
     * @param isConnected 当前网络是否连接
     * @param mobile 当前网络是否是移动网络
     */
    @Override
    public void onNetworkChanged(boolean isConnected, boolean mobile) {
        // networkConnected starts false and is read by the detail response to choose between
        // playing and the no-network prompt.
        this.networkConnected = isConnected;
        this.networkMobile = mobile;
        if(isConnected){//网络连接时
            // Before the detail response there is nothing to replay.
            if(motionVideoData == null || videoView == null)
                return;
            mediaController.hideFlowLayout();
            playVideoUrl(motionVideoData.getVideocode());
        }
    }

    /**
     * 此页面不提供分享信息
     */
    @Override
    public String[] fetchShareInfo() {
        // An empty array: this screen offers no share data.
        return new String[0];
    }

    //视频横竖屏切换监听
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches the reporters back on if they were stopped.
        if (studyHeartbeat != null && !studyHeartbeat.isRunning()) {
            studyHeartbeat.setRunning(true);
        }
        if (playRecorder != null && !playRecorder.isRunning()){//重启-播放记录上报
            playRecorder.setRunning(true);
        }
        if(videoView != null){
            videoView.onLifeCycleChanged(1);
        }
        // Hides a leftover play button when the flag says playback is running.
        if (isPlaying && playButton.getVisibility() == View.VISIBLE){
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Reporters and player are released, and the handler is cleared so queued play runnables
        // and 821 messages do not run afterwards.
        if (studyHeartbeat != null) {
            studyHeartbeat.release();
        }
        if (playRecorder != null){//停止播放记录上报
            playRecorder.release();
        }
        if(videoView != null){
            videoView.release(true);
        }
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * 双击播放/暂停
     */
    @Override
    public void onDoubleTapPlay(boolean isPlaying) {
        // Mirrors the controller's play/pause state into the flag read by the timer tasks.
        this.isPlaying = isPlaying;
        if (isPlaying){
            coverImage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * 获取免费试听视频列表
     */
    public void requestFreeVideoList(){
        HashMap<String,String> params = new HashMap<>();
        params.put("termid", termId);
        // The response comes back to onResponse with id 13106.
        sendRequest(App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, 13106);
    }

    /**
     * 播放视频
     * @param vid 视频节点id
     */
    public void playVideo(String vid) {
        // -1 marks that the video was not chosen from a list group.
        loadVideoDetail(vid, -1);
    }

    /**
     * 获取试听视频播放地址
     */
    public void loadVideoDetail(String vid, int pos){
        // Stored before the request so that the pager built from the response uses the new video
        // and index.
        this.videoId = vid;
        this.expandIndex = pos;
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(PlayFreeVideoActivity.this.context).getUid());
        params.put("sessionid", App.getUserInfo(PlayFreeVideoActivity.this.context).getSessionid());
        params.put("vid", vid);
        params.put("module", "99999");
        // Requests the "ld" definition.
        params.put("definition", "ld");
        // The course id is read again from the app rather than from the courseId field.
        params.put("courseid", App.getInstance().currentCourse.getId());
        sendRequest(App.baseUrl + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址", params, 821);
    }

    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what){
            case 821://获取试听视频播放地址
                // On the first detail response the adapter is created and the catalog tab is
                // shown.
                if(pagerAdapter == null) {
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
                // When the catalog fragment has raised needRefresh, the flag is cleared and the
                // fragments are rebuilt. getItem then hands them the current video's arguments.
                if(((FreeCatalogFragment)fragments.get(1)).needRefresh) {
                    ((FreeCatalogFragment)fragments.get(1)).needRefresh = false;
                    pagerAdapter.refreshFragments();//需要手动刷新
                }
                break;
        }
        // The parent handler still receives every message, including 821.
        super.handleMessage2(msg);
    }

    @Override
    protected void onResponse(JSONObject j, int id) {
        switch (id){
            case 13106://获取试听视频列表
                // Grade "2" parses the whole response as FreeVideo; grade "1" reads the raw "list"
                // array. Other values load nothing.
                if("2".equals(gradType)){
                    freeVideo = new Gson().fromJson(j.toString(), FreeVideo.class);//转换成对象数据
                    if (freeVideo != null && freeVideo.getList() != null) {
                        // Takes the first group with a non-empty video list. Example: group 0
                        // null, group 1 empty, group 2 holding [a, b] gives videoId a and
                        // expandIndex 2.
                        for (int i = 0; i < freeVideo.getList().size(); i++) {
                            if (freeVideo.getList().get(i) == null) {
                                continue;
                            }
                            if (freeVideo.getList().get(i).getVideoList() == null || freeVideo.getList().get(i).getVideoList().size() <= 0) {
                                continue;
                            }
                            videoId = freeVideo.getList().get(i).getVideoList().get(0).getId();
                            Long time = freeVideo.getList().get(i).getVideoList().get(0).getLimitedTime();
                            // A per-video limit wins; otherwise the list-wide limit is used.
                            limitedTime = (time == null) ? freeVideo.getLimitedTime() : time;
                            loadVideoDetail(videoId, i);
                            break;
                        }
                    }
                } else if("1".equals(gradType)){
                    JSONArray array = j.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        videoListBean = new FreeVideo.ListBean();
                        List<FreeVideo.ListBean.Video> contents = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            contents.add(new Gson().fromJson(array.optJSONObject(i).toString(), FreeVideo.ListBean.Video.class));
                        }
                        videoListBean.setVideoList(contents);
                        if (contents.size() > 0){
                            videoId = contents.get(0).getId();
                            Long time = contents.get(0).getLimitedTime();
                            if(time == null){
                                // Falls back to the response's top-level limitedTime. If that
                                // still yields null, 60 seconds are used.
                                contents.get(0).setLimitedTime(j.optString("limitedTime"));
                                Long t = contents.get(0).getLimitedTime();
                                limitedTime = (t == null) ? 60L : t;
                            } else {
                                limitedTime = time;
                            }
                            playVideo(videoId);//播放视频
                        }
                    }
                }
                break;
            case 821://获取试听视频播放地址
                // Player source, cover and path are set from the detail before deciding whether to
                // play.
                motionVideoData = new Gson().fromJson(j.toString(), MotionVideoData.class);
                videoView.setVideocode(motionVideoData.getVideocode());
                coverImage.setImageUrl(motionVideoData.getCover(), App.imageLoader);
                videoView.setVideoPath1(motionVideoData.getVideocode());
                // Offline: the controller shows the no-network state, and its flow text retries
                // with this video.
                if(!networkConnected){
                    mediaController.showNoNetwork();
                    mediaController.setFlowTextOnClickListener(this::onFlowRetryClick);
                }else {
                    playVideoUrl(motionVideoData.getVideocode());
                }
                // Posted in both branches so the tabs update even when playback did not start.
                handler.sendEmptyMessage(821);//刷新目录界面数据
                break;
            default:
                super.onResponse(j, id);
                break;
        }
    }

    /**
     * Hands out the activity's own fragment list, filling arguments from the activity's current
     * fields each time getItem runs.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {//讲义
                bundle.putSerializable("motionVideoData",motionVideoData);
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);

            } else if (position == 1) {//目录
                bundle.putSerializable("freeVideo", freeVideo);//试听视频播放列表数据
                bundle.putSerializable("videoList", videoListBean);//试听视频播放列表数据
                bundle.putString("kpid", videoId);//当前播放节点id
                bundle.putInt("expandIndex",expandIndex);//播放节点在列表中的位置索引
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and re-request every page,
            // so the new fragment instances are picked up.
            return POSITION_NONE;
        }

        public void refreshFragments() {
            // Removes every fragment the manager holds, then recreates both entries, so getItem
            // attaches fresh arguments to unused instances.
            List<Fragment> list = fragmentManager.getFragments();
            FragmentTransaction mCurTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : list) {
                mCurTransaction.remove(fragment);
            }
            mCurTransaction.commitAllowingStateLoss();
            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new FreeCatalogFragment());
            // pagerAdapter is this adapter instance, set in handleMessage2 before any refresh.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    //播放完成监听（播放完成，试听完成重置播放状态）
    private MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
        // Only the flag is reset; the play button and cover are left as they are.
        isPlaying = false;
    };

    //拖动进度完成监听
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = mp -> {
        // Example with limitedTime 60: dragging to 90000 ms gives 90, which pauses playback and
        // shows the dialog.
        long time = mp.getCurrentPosition() / 1000;
        if (!checkTrialTime(time)){
            showTrialEndDialog();
            isPlaying = false;
        }
    };

    //播放器准备监听
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            // If the player is already running once prepared, it is paused and the play button is
            // shown. Playback then resumes through the play button, which runs the trial check.
            if (player.isPlaying()) {
                videoView.pause();
                isPlaying = false;
                playButton.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
            }
        }
    };

}
