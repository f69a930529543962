/*
 * Plays one course video at the top of the screen, with two swipeable pages below it: a handout
 * and a class schedule, switched by tapping their tabs or by swiping. onCreate reads the intent
 * extras, builds the tab views and the Vitamio player, hands two timer tasks to the study-time and
 * progress reporters, then requests the video details from one of two endpoints. A successful
 * response fills videoData and sets the cover. It then starts playback at once on Wi-Fi or behind
 * a flow hint otherwise, and creates the pager adapter the first time, so the handout page
 * receives videoData in its arguments. onResume starts the reporters and resumes the player,
 * onPause and onDestroy stop the reporters, and pressing back may first prompt for a video
 * evaluation.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.prisavan.view.ConfirmDialog;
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
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放课表
 */
public class PlayCourseScheduleActivity extends BaseActivity implements View.OnClickListener,
    VitamioMediaController.DoubleTapListener, VitamioVideoView.DownloadListener2, VitamioVideoView.NetworkChangeListener, VitamioVideoView.FullscreenListener, VitamioVideoView.ShareListener {
    private ViewPager viewPager; //ViewPager
    private ScheduleFragmentAdapter pagerAdapter; //ViewPager适配器
    /**
     * Index 0 is the handout page and index 1 the schedule page; getItem, resetFragments,
     * onPageSelected and the tab clicks all rely on this order.
     */
    private List<Fragment> fragments;  //pager中使用的fragment
    private String courseId; // 课程id
    private FrameLayout videoLayout;// 视频布局
    /**
     * False until onNetworkChanged reports Wi-Fi; while false, a successful detail response shows
     * the flow hint instead of playing at once.
     */
    private boolean wifiConnected;
    private boolean mobileNetwork;//是否移动网络播放
    /**
     * Copied from kpid in onCreate; while it is empty, both timer tasks skip reporting.
     */
    private String progressKpid; // 观看进度   kpid
    private StudyHeartbeat studyTimeReporter; //学习时长上报
    private LifecycleHelper playbackTracker;
    private PlayProgressReporter progressRecorder;//观看进度上报
    private NetworkImageView coverImage; // 视频封面图
    private CommodityData commodity; //商品信息
    private String model; // 知识点类型
    private String motionModel;
    private String courseName; //课表名字
    private String lessonTitle;  //课程名字
    public String kpid; //知识点id
    public VitamioVideoView videoView;
    public VitamioMediaController mediaController;
    public ImageView playButton;
    public int classMode;
    private RelativeLayout handOutTab; //手册切换
    private RelativeLayout catalogTab; //课表切换
    private TextView handOutLabel; //手册标签
    private TextView catalogLabel; //课表标签
    private View handOutIndicator; //手册标识
    private View catalogIndicator; //课表标识
    /**
     * onBackPressed releases the player and leaves only when this and needsEvaluation are both
     * true; otherwise it shows the evaluation dialog.
     */
    private boolean canLeave = true; //是否允许离开当前页面
    private boolean needsEvaluation = false; //是否需要评价
    public boolean playStarted = false; //是否开始播放
    /**
     * Stays -1 until progressTask sees a positive player position; playVideo multiplies it by 1000
     * to get the resume position in milliseconds.
     */
    private long playPositionSeconds = -1; //播放位置秒数
    private MotionVideoData videoData = null; //视频数据
    public boolean needsRefresh = false; //是否需要刷新数据
    public boolean autoExpand; //课表自动展开（恢复展开状态，非用户点击）
    /**
     * Run by progressRecorder after onCreate hands it over through setTask. It converts the
     * millisecond position to whole seconds, e.g. 65400 ms becomes 65. A zero position leaves the
     * previous value in place, so the last known second is reported again.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            if (videoView.getCurrentPosition() > 0) {
                playPositionSeconds = videoView.getCurrentPosition() / 1000;
            }
            //录制播放进度
            if (!TextUtils.isEmpty(progressKpid) && playPositionSeconds >= 1) {
                progressRecorder.report(progressKpid, String.valueOf(playPositionSeconds),
                    model, videoView.getTitle(), courseId);
            }
        }
    };
    /**
     * Handed to studyTimeReporter in onCreate; each run reports the current point and model, and
     * runs are skipped while progressKpid is empty.
     */
    private TimerTask studyTimeTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(progressKpid)) {
                return;
            }
            studyTimeReporter.report(progressKpid, model);
        }
    };
    //视频播放监听
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }
    };
    /**
     * Holds a prepared video paused so it waits for a tap on the play button. If the player is
     * already playing, it is paused at once and the button is shown. Otherwise the check is
     * re-posted every 100 ms until playback begins. The loop ends only then, or when onDestroy
     * clears the handler.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp.isPlaying()){
                videoView.pausePlayback();
                playButton.setVisibility(View.VISIBLE);
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mp.isPlaying()){
                            videoView.pausePlayback();
                            playButton.setVisibility(View.VISIBLE);
                        }else {
                            handler.postDelayed(this,100);
                        }
                    }
                },100);
            }
        }
    };


    /**
     * The order matters: kpid, classMode and courseId must be read before initVideoPlayer tags the
     * player. The reporters must exist before their tasks can run. The request goes last because
     * its callbacks use the views built above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_chapters_and_lessons_activity_layout);
        //从intent中获取传参
        Intent intent = getIntent();
        // Extra keys must match the launching code: "commodityData", "kpid", "isClass", "model"
        // and "courseid".
        commodity = (CommodityData) intent.getSerializableExtra("commodityData");
        kpid = intent.getStringExtra("kpid");
        progressKpid = kpid;
        // Defaults to 0 when absent; only the value 1 forces the knowledge-point request in
        // requestVideoDetail.
        classMode = intent.getIntExtra("isClass", 0);
        model = intent.getStringExtra("model");
        courseId = intent.getStringExtra("courseid");
        progressKpid = kpid;
        //初始化界面
        initViews();
        //初始化播放器
        initVideoPlayer();
        //学习时长
        studyTimeReporter = new StudyHeartbeat(context);
        studyTimeReporter.setTask(studyTimeTask);
        //记录播放进度
        progressRecorder = new PlayProgressReporter(context);
        progressRecorder.setStore(App.getInstance().progressStore);
        progressRecorder.setTask(progressTask);
        //请求视频详情
        requestVideoDetail();
    }

    /**
     * 请求视频详情
     */
    private void requestVideoDetail() {
        // classMode 1 or model "14" load the knowledge-point detail; every other case loads the
        // dynamic video code. model must be non-null whenever classMode is not 1, because equals
        // is called on it.
        if (classMode == 1) {
            loadKnowledgePointDetail(courseId, model, kpid);
        } else if (model.equals("14")) {   //点播课时
            loadKnowledgePointDetail(courseId, model, kpid);
        } else { //动态课时
            loadMotionVideo(courseId, model, kpid);
        }
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, Color.BLACK);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        viewPager = findViewById(R.id.id_view_pager);
        // With only two pages, a limit of 2 keeps both fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        //手册fragment
        HandOutFragment handoutFragment = new HandOutFragment();
        fragments.add(handoutFragment);
        //课表fragment
        ClassScheduleCardFragment classScheduleFragment = new ClassScheduleCardFragment();
        fragments.add(classScheduleFragment);
        //viewPager监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the handout tab; any other position highlights the schedule
                // tab.
                if (position == 0) {
                    switchTabs(true);
                } else {
                    switchTabs(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A tab tap calls setCurrentItem, which fires onPageSelected, which calls switchTabs;
        // onClick does no styling of its own.
        handOutTab = findViewById(R.id.handout_rl);
        handOutTab.setOnClickListener(this);
        catalogTab = findViewById(R.id.catalog_rl);
        catalogTab.setOnClickListener(this);
        handOutLabel = findViewById(R.id.handout_tv);
        catalogLabel = findViewById(R.id.catalog_tv);
        handOutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);
    }

    /**
     * 初始化视频播放器
     */
    public void initVideoPlayer() {
        coverImage = findViewById(R.id.video_cover);
        videoLayout = findViewById(R.id.fragment_video_layout);
        videoView = findViewById(R.id.fragment_video_alivc_player);
        // Stores classMode on the player view as its tag.
        videoView.setTag(classMode);
        playButton = findViewById(R.id.video_play);
        playButton.setOnClickListener(this);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        mediaController.setonDoubleOnclick(this);
        // Each setVisibility in this class is followed by a matching VdsAgent.onSetViewVisibility
        // call with the same view and value.
        mediaController.definitionText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mediaController.definitionText, View.VISIBLE);
        // The activity registers itself for network, fullscreen, share and download events;
        // onNetworkChanged is the only source of wifiConnected.
        videoView.setParentLayout(videoLayout);
        videoView.setMediaController(mediaController);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setLiving(false);
        videoView.setSourceTag(kpid, courseId);
    }

    /**
     * 手册与课表切换
     */
    private void switchTabs(boolean showHandOut) {
        // The chosen tab gets the theme title colour and a visible indicator; the other gets
        // colour g333333 and an indicator set to GONE.
        if (showHandOut) {
            handOutLabel.setTextColor(getResources().getColor(R.color.theme_bar_title));
            handOutIndicator.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handOutIndicator, View.VISIBLE);
            catalogLabel.setTextColor(getResources().getColor(R.color.g333333));
            catalogIndicator.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogIndicator, View.GONE);
        } else {
            handOutLabel.setTextColor(getResources().getColor(R.color.g333333));
            handOutIndicator.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handOutIndicator, View.GONE);
            catalogLabel.setTextColor(getResources().getColor(R.color.theme_bar_title));
            catalogIndicator.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(catalogIndicator, View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The play button hides the cover and starts the player only when videoData has a
        // non-empty video code; it also clears MainActivity.isDialogEnabled before starting.
        switch (v.getId()) {
            case R.id.video_play:
                coverImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(videoData.getVideocode()) && videoView != null) {
                    MainActivity.isDialogEnabled = false;
                    playButton.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    videoView.start();
                }
                break;
            case R.id.handout_rl: //切换手册
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl: //切换课表
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * viewPager设置适配器
     */
    class ScheduleFragmentAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        public ScheduleFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }


        @Override
        public Fragment getItem(int position) {
            // A new Bundle is built on each call, so a page picks up the kpid and videoData
            // current when the pager instantiates it.
            Bundle bundle = new Bundle();
            if (position == 0) { //手册fragment数据
                bundle.putString("kpid", kpid);
                bundle.putSerializable("motionVideoData", videoData);
            } else { //课表fragment参数数据
                bundle.putInt("isClass", classMode);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", kpid);
                bundle.putBoolean("yes", true);
                bundle.putSerializable("commodityData", commodity);
                bundle.putInt("tag", 1);
            }
            // The handout page gets kpid and videoData; the schedule page gets classMode, kpid,
            // commodity and fixed flags.
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }



        //重置fragments
        private void resetFragments() {
            // Removes every fragment the manager holds and commits with state loss allowed, so the
            // removal does not fail if the state was already saved. It then puts two new fragments
            // in the list in the same order.
            List<Fragment> list = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : list) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new ClassScheduleCardFragment());
            // Because getItemPosition returns POSITION_NONE, this notify makes the pager drop its
            // old pages and call getItem again for the new fragments.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as changed, so each notifyDataSetChanged recreates all pages.
            return POSITION_NONE;
        }
    }

    /**
     * 请求考点详情
     *
     * @param courseid 课程id
     * @param optype   点播
     * @param kpid     考点id
     */
    public void loadKnowledgePointDetail(final String courseid, final String optype,
                                         final String kpid) {
        this.kpid = kpid;
        model = optype;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", courseid);
        params.put("module", optype);
        params.put("type", "14");
        params.put("kpid", kpid);
        params.put("definition", "ld");
        HttpUtil.request(context, requestTag,
            App.baseUrl + "/knowPoint/getdetail",
            "【章节课】获取考点详情", params, new Response.Listener<String>() {
                /**
                 * 请求成功
                 */
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        int errcode = jo.optInt("errcode");
                        String errmsg = jo.optString("errmsg");
                        // On success the response is parsed into videoData twice. lessonTitle is
                        // taken from the first parse. The second parse is then given the
                        // "lecturenotes" URL and the "name" field as its title. So the share title
                        // uses the response title, while the player gets the name.
                        if (errcode == 0) {
                            //视频详情
                            videoData = new Gson().fromJson(jo.toString(),
                                MotionVideoData.class);
                            //设置视频code
                            videoView.setVideocode(videoData.getVideocode());
                            //设置课件下载链接
                            String kejianurl = jo.optString("lecturenotes");
                            String videoName = jo.optString("name");
                            //判断此视频是否需要评价
                            if (videoData != null && videoData.getIsEvaluation() != null && videoData
                                .getIsEvaluation().equals("1")) {
                                needsEvaluation = true;
                            }
                            // commodity comes from the intent and must be present here, since its
                            // course name is read without a check.
                            courseName = commodity.getCoursename();
                            lessonTitle = videoData.getTitle();

                            videoData = new Gson().fromJson(jo.toString(), MotionVideoData.class);
                            videoData.setKejianurl(kejianurl);
                            videoData.setTitle(videoName);
                            videoView.setVideoPath1(videoData.getVideocode());

                            if (videoData != null && videoData.getIsEvaluation() != null
                                && videoData.getIsEvaluation().equals("1")) {
                                needsEvaluation = true;
                            }
                            coverImage.setVisibility(View.VISIBLE);
                            coverImage.setImageUrl(videoData.getCover(), App.imageLoader);
                            // Off Wi-Fi, playback waits until the user taps the flow hint, which
                            // plays and then hides the hint. On Wi-Fi, playback starts
                            // immediately.
                            if (!wifiConnected) {
                                mediaController.showFlowHint();
                                mediaController
                                    .setFlowTextOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(View view) {
                                            VdsAgent.onClick(this, view);
                                            playVideo(videoData.getVideocode(),
                                                videoData.getTitle());
                                            mediaController.hideHint();
                                        }
                                    });
                            } else {
                                playVideo(videoData.getVideocode(), videoData.getTitle());
                            }
                            //列表页面重置fragments列表页面中手册显示
                            if (needsRefresh && pagerAdapter != null) {
                                pagerAdapter.resetFragments();
                            }
                            if (pagerAdapter == null) {
                                pagerAdapter = new ScheduleFragmentAdapter(getSupportFragmentManager());
                                viewPager.setAdapter(pagerAdapter);
                            }
                        } else if (errcode == 10003) {
                            //未签署法律协议
                            showDialog(null,
                                "您还未签署相关协议，\n请签署后再来学习。",
                                "去签署",
                                new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(int button, View dialog) {
                                        context.startActivity(new Intent(context,
                                            SignAnAgreementActivity.class)
                                            .putExtra("courseid", courseid)
                                            .putExtra("from", false));
                                    }
                                }, "返 回",
                                new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(int button, View dialog) {
                                        App.finishActivity(PlayCourseScheduleActivity.class);
                                    }
                                }, true);
                        } else {
                            // Any other error code shows the server message; a malformed response
                            // falls to the generic unknown-error toast.
                            showToast(jo.getString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.unknown_error);
                    }
                }
            }, new Response.ErrorListener() {
                /**
                 * 请求失败
                 */
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network failure, the retry hint's tap handler hides the hint and
                    // repeats the same request with the current model.
                    handleRequestError(context);
                    mediaController.showRetryHint();
                    mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            mediaController.hideHint();
                            loadKnowledgePointDetail(courseid, model, kpid);
                        }
                    });
                }
            });
    }

    /**
     * 动态课时
     */
    public void loadMotionVideo(final String courseid, final String optype, final String kpid) {
        // This path stores the type in motionModel, not model, so the reporters and download keep
        // the model passed in the intent.
        this.motionModel = optype;
        this.kpid = kpid;
        //设置参数请求视频code
        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike the knowledge-point request, this one also sends the device IP and App.market,
        // and passes kpid as "vid".
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", courseid);
        params.put("type", optype);
        params.put("vid", kpid);
        params.put("ip", NetworkChecker.getIpAddress());
        params.put("definition", "ld");
        params.put("market", App.market);
        //请求视频code 系列方法 加载视频
        HttpUtil.request(context, requestTag, App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址", params, new Response.Listener<String>() {
                    /**
                     * 请求成功
                     */
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            final int errcode = jo.optInt("errcode");
                            final String errmsg = jo.optString("errmsg");
                            if (errcode == 0) {
                                //判断此视频是否需要评价
                                videoData = new Gson().fromJson(jo.toString(),
                                    MotionVideoData.class);
                                // isEvaluation is compared without a null check, so the response
                                // must carry that field.
                                videoView.setVideocode(videoData.getVideocode());
                                if (videoData.getIsEvaluation().equals("1")) {
                                    needsEvaluation = true;
                                }
                                courseName = commodity.getCoursename();
                                lessonTitle = videoData.getTitle();
                                videoView.setVideoPath1(videoData.getVideocode());
                                // On this path, playVideo runs here before the Wi-Fi check. It
                                // runs once more below when wifiConnected is true.
                                playVideo(videoData.getVideocode(), videoData.getTitle());

                                videoData = new Gson().fromJson(jo.toString(), MotionVideoData.class);
                                if (videoData.getIsEvaluation().equals("1")) {
                                    needsEvaluation = true;
                                }
                                coverImage.setVisibility(View.VISIBLE);
                                coverImage.setImageUrl(videoData.getCover(), App.imageLoader);
                                if (!wifiConnected) {
                                    mediaController.showFlowHint();
                                    mediaController
                                        .setFlowTextOnClickListener(new View.OnClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onClick(View view) {
                                                VdsAgent.onClick(this, view);
                                                playVideo(videoData.getVideocode(),
                                                    videoData.getTitle());
                                                mediaController.hideHint();
                                            }
                                        });
                                } else {
                                    playVideo(videoData.getVideocode(), videoData.getTitle());
                                }

                                // Here the adapter is created before the refresh check. If
                                // needsRefresh is already true on the first success, the new
                                // adapter is reset immediately.
                                if (pagerAdapter == null) {
                                    pagerAdapter = new ScheduleFragmentAdapter(getSupportFragmentManager());
                                    viewPager.setAdapter(pagerAdapter);
                                }
                                if (needsRefresh && pagerAdapter != null) {
                                    pagerAdapter.resetFragments();
                                }
                            } else if (errcode == 10003) {
                                //未签署法律协议
                                showDialog(null,
                                    "您还未签署相关协议，\n请签署后再来学习。",
                                    "去签署",
                                    new ConfirmDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(int button, View dialog) {
                                            context.startActivity(new Intent(context,
                                                SignAnAgreementActivity.class)
                                                .putExtra("courseid", courseid)
                                                .putExtra("from", false));
                                        }
                                    }, "返 回",
                                    new ConfirmDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(int button, View dialog) {
                                            App.finishActivity(PlayCourseScheduleActivity.class);
                                        }
                                    }, true);
                            } else {
                                showToast(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(R.string.unknown_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    /**
                     * 请求失败
                     */
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleRequestError(context);
                        mediaController.showRetryHint();
                        mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                mediaController.hideHint();
                                // The retry reuses the original optype and kpid captured by this
                                // call.
                                loadMotionVideo(courseid, optype, kpid);
                            }
                        });
                    }
                });
    }

    /**
     * 播放
     *
     * @param videoCode 视频code
     * @param videoName 视频名称
     */
    private void playVideo(final String videoCode, final String videoName) {
        // The seek and play are posted to the handler, while start() below runs synchronously
        // before that runnable executes. An empty video code skips the posted part only. Example:
        // playPositionSeconds 65 resumes at 65000 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(videoCode)) {
                    playStarted = true;
                    videoView.setVideoLastPostion
                        (playPositionSeconds * 1000);
                    videoView
                        .play(videoCode, videoName);
                }
            }
        });
        videoView.start();
    }

    /**
     * Both flags are stored on every change, but only a switch to Wi-Fi acts. It hides the hint
     * and restarts playback from the last recorded position, once videoData and the player exist.
     */
    @Override
    public void onNetworkChanged(boolean isWifi, boolean isMobileNet) {
        this.wifiConnected = isWifi;
        this.mobileNetwork = isMobileNet;
        if (isWifi) { //是wifi
            if (videoData == null) {
                return;
            }
            if (videoView == null) {
                return;
            }
            mediaController.hideHint();
            playVideo(videoData.getVideocode(), videoData.getTitle());

        }
    }

    @Override
    public void onDownloadStateChanged(boolean canDownload) {
        // Passes the player's download URL, the combined share title, kpid and model to the
        // download helper together with canDownload.
        download.DownloadHelper.handleDownload(this, canDownload, videoView.getTag().getDownloadUrl(), getShareTitle(),
            kpid, model, "选课", true);
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {

    }

    /**
     * Joins course name and lesson title with no separator, e.g. "Algebra" and "Lesson 3" give
     * "AlgebraLesson 3". Without a course name it returns lessonTitle alone, which is null until a
     * detail response arrives.
     */
    public String getShareTitle() {
        String sharePrefix;
        if (!TextUtils.isEmpty(courseName)) {
            sharePrefix = courseName + lessonTitle;
        } else {
            sharePrefix = lessonTitle;
        }
        return sharePrefix;
    }

    @Override
    public String[] fetchShareInfo() {
        return new String[0];
    }

    /**
     * The reporters are restarted only if they are not already running, so repeated resumes do not
     * restart them. The play button is hidden again if playback had already begun.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (studyTimeReporter != null && !studyTimeReporter.isRunning()) {
            studyTimeReporter.setRunning(true);
        }
        if (progressRecorder != null && !progressRecorder.isRunning()) {
            progressRecorder.setRunning(true);
        }
        if (videoView != null) {
            videoView.resume(1);
        }
        if (playbackTracker != null) {
            playbackTracker.resume();
        }
        if (playStarted && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stopping both reporters on pause keeps progress and study time from being reported while the
     * screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (studyTimeReporter != null) {
            studyTimeReporter.stop();
        }
        if (progressRecorder != null) {
            progressRecorder.stop();
        }
    }

    /**
     * Clearing all handler callbacks ends the preparedListener polling loop and any playVideo
     * runnable still pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyTimeReporter != null) {
            studyTimeReporter.stop();
        }
        if (progressRecorder != null) {
            progressRecorder.stop();
        }
        if (playbackTracker != null) {
            playbackTracker.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In always-landscape mode, back only leaves fullscreen. With a player, the activity is left
     * only when canLeave and needsEvaluation are both true, i.e. after a response marked
     * isEvaluation "1" or after a dialog choice. Otherwise the evaluation dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);
        } else if (videoView != null) {
            if (canLeave && needsEvaluation) {
                videoView.release(true);
                super.onBackPressed();
            } else {
                showEvaluateDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 提示评价
     */
    private void showEvaluateDialog() {
        // Builds a borderless, untitled, full-width dialog centred on screen; requestWindowFeature
        // must come before setContentView below.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this)
            .inflate(R.layout.act_evaluate_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        View leaveTextView = view.findViewById(R.id.sevaluate_leave);
        leaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Both flags are set before onBackPressed runs again, so the re-entry takes the
                // leave branch instead of reopening this dialog.
                canLeave = true;
                needsEvaluation = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        View evaluateTextView = view.findViewById(R.id.evaluate_evaluate);
        evaluateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                canLeave = true;
                needsEvaluation = true;
                // The evaluation screen is started with the model and video id before this
                // activity is left through onBackPressed.
                Intent intent = new Intent(PlayCourseScheduleActivity.this,
                    VideoEvaluationActivity.class);
                intent.putExtra("module", model);
                intent.putExtra("videoid", kpid);
                startActivity(intent);
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * A double tap that starts playback hides the play button and cover; a double tap that pauses
     * leaves them unchanged.
     */
    @Override
    public void onDoubleTapPlay(boolean isPlay) {
        if (isPlay) {
            playButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
    }
}
