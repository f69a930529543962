/*
 * Application subclass that, at process start, reads the server address, market and name strings
 * from resources. It sets up a Volley image loader with a small memory cache and initialises the
 * foreground monitor, xUtils and the WeChat API. The rest is static state that screens read and
 * write: home-page selections, login flags and a cached Account kept as JSON in the default
 * preferences. It also has helpers that finish activities tracked by ActivityStack.
 */
package com.prisavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.util.UUID;

import app.common.ActivityStack;
import app.common.HttpUtil;
import app.msf.ForegroundMonitor;

public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static App instance;

    /* 服务器地址与渠道，取自 res/values/settings.xml */
    public static String baseUrl;
    public static String serverUrl;
    public static String market;
    public static String appName;
    public static ImageLoader imageLoader;

    /* 启动页取得的客户端信息 */
    public static String clientIp;
    public static String uploadLogUrl;
    public static boolean uploadLog;
    public static boolean useApiGateway;
    public static boolean openedExternally = true;
    public int uploadLogInterval;

    /* 登录与运行状态 */
    public static boolean isTryLogin;
    public static boolean guestMode;
    public static boolean offlineMode;
    public static boolean extraInitEnabled;
    public static boolean showModalAd = true;
    public boolean gioBindingEnabled = true;

    /* 首页 */
    public static int pendingTab = -1;
    public static int currentTab;
    public static int pendingFeaturedCourseId = -1;
    public static HomeSelectCourse.CourseListBean pendingClassCourse;
    public static BuyedCategory.ListBean pendingClassInfo;
    public static int categoryType;
    public static boolean refreshHome;
    public static boolean needLoadAdm = true;
    public static boolean showCustomerIcon = true;
    public static int selectedModulePosition = -1;
    public static boolean useNewPlayer;
    public static boolean useNewPlayPage;
    public static boolean isNewPlayer;

    public HomeSelectCourse currentCategory;
    public HomeSelectCourse.CourseListBean currentCourse;
    public ADMData admData;
    /* 观看进度的本地记录，视频id → 秒数 */
    public SharedPreferences progressStore;

    private static Account account;
    private Activity mainActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance already returns this object to anything it reaches later
        // in onCreate.
        instance = this;
        baseUrl = getString(R.string.base_url);
        serverUrl = getString(R.string.server_url);
        market = getString(R.string.market);
        appName = getString(R.string.app_name);
        progressStore = getSharedPreferences("play_progress", MODE_PRIVATE);
        RequestQueue queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // LruCache counts entries unless sizeOf is overridden, so at most 40 bitmaps stay
            // cached whatever their byte size, with the least recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        ForegroundMonitor.register(this);
        x.Ext.init(this);
        // Built once and kept in BaseActivity's static field, so every screen uses this one
        // instance.
        BaseActivity.wxApi = WXAPIFactory.createWXAPI(this, BaseActivity.wxAppId, true);
        BaseActivity.wxApi.registerApp(BaseActivity.wxAppId);
    }

    /**
     * 保存当前用户，并写入默认配置 app_account，下次启动时读回
     */
    public static void saveAccount(Context context, Account user) {
        // The cached copy changes at once; apply writes the JSON to disk in the background.
        account = user;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_account", new Gson().toJson(user)).apply();
    }

    /**
     * 当前用户：缓存，其次 app_account，都没有时为空用户，从不返回 null
     */
    public static Account getUser(Context context) {
        // Preferences are read only while nothing is cached; a loaded account stays cached until
        // saveAccount or clearLoginState replaces it.
        if (account == null) {
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString("app_account", null);
            account = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Account.class);
        }
        // The empty Account made when nothing is stored is not cached, so each such call gets a
        // new one and edits to it are lost.
        return account != null ? account : new Account();
    }

    public static Account getAccount(Context context) {
        return getUser(context);
    }

    public static Account getUserInfo(Context context) {
        return getUser(context);
    }

    public static void clearLoginState() {
        // Clears only memory: app_account stays in preferences, so the next getUser reads the same
        // account back.
        account = null;
        isTryLogin = false;
        guestMode = false;
    }

    /**
     * 设备标识，首次生成后存入默认配置
     */
    public static String getPhoneUuid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("phone_uuid", null);
        // On the first call only, it stores ANDROID_ID, or a random UUID when that is empty; every
        // later call returns the stored value.
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            prefs.edit().putString("phone_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getUuid(Context context) {
        return getPhoneUuid(context);
    }

    public static void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : ActivityStack.getActivities()) {
            // Compares with ==, so only activities of exactly cls close; subclasses stay open.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public static void finishAllActivities() {
        // Each Activity leaves ActivityStack later, in BaseActivity.onDestroy, not during this
        // loop.
        for (Activity activity : ActivityStack.getActivities()) {
            activity.finish();
        }
    }

    /**
     * 退出时取消未完成的请求
     */
    public static void release() {
        // Cancels through HttpUtil.cancelAll, not just one screen's tag as BaseActivity.onDestroy
        // does.
        HttpUtil.cancelAll();
    }

    public void onMainCreate() {
    }

    public void onMainDestroy() {
    }

    public void initExtra() {
    }

    public void setMainActivity(Activity activity) {
        // Kept as a strong reference until releaseMainActivity sets it back to null.
        mainActivity = activity;
    }

    public void releaseMainActivity() {
        mainActivity = null;
    }
}
