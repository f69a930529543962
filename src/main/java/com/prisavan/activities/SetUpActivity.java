/*
 * Runs the account settings screen: each time the screen resumes it fetches the settings from the
 * backend and fills in the phone number, WeChat bind state, email, cache size and video definition
 * rows. The shared fields myPhoneNum, isBinding, wxNickName and email are written by
 * getSettingInfo, read by setData to draw the rows, and read again by onClick when it starts other
 * screens or decides between binding and unbinding. Binding WeChat runs as a chain: onClick sends
 * an auth request and starts the findCode loop, which polls every 500 ms for authCode. getWXData
 * and then getWxMessage call the WeChat HTTP endpoints on background threads and post each result
 * back through handler, and request() sends the binding to the backend. Logout, unbinding and a
 * finished bind all go through HttpUtil.request, and bind and unbind end by calling getSettingInfo
 * again so the rows show the server's state.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import manager.AppSettingsManager;
import app.common.BannerVisibilityHelper;
import app.common.CacheUtil;
import app.common.DateUtil;
import app.common.FileLogger;
import app.common.HttpGetUtil;
import app.common.HttpUtil;
import app.common.NetworkChecker;
import app.common.RequestParams;

/**
 * 设置界面
 */

public class SetUpActivity extends BaseActivity implements OnClickListener {

    // 是否已获取微信授权code
    public boolean isCode = false;
    // 是否已经绑定微信
    private boolean isBinding;
    // 微信授权的openid
    private String myopenid;
    // 登录来源, 去绑定的时候, 也把登录来源传过去
    public static String loginSource;
    // 微信授权的unionid
    private String unionid;
    // 微信头像的地址
    private String headimage;
    // 微信Api
    public static IWXAPI api;
    // 微信账号名
    private String wxNickName;
    // 绑定微信
    private ImageView iv_BindWX;
    // 微信账号nickname
    private TextView tv_WXnickname;
    // 设置界面的版本号
    private TextView tv_VersionName;
    // 点击版本号的次数
    private int clickCount = 0;
    // 获取setting信息用的手机号
    private String myPhoneNum;
    // 绑定的邮箱
    private String email;

    // 手机号
    private TextView tv_PhoneNum;
    // 是否有登录保存
    private SharedPreferences preferences;
    // 登出
    private TextView rl_LoginOut;
    private RelativeLayout rl_clearcache;
    private TextView serviceProtocol;
    private RelativeLayout rl_definition;
    /**
     * Besides showing the definition, this label's text is the current selection that
     * definitionDialog reads when it highlights an option.
     */
    private TextView tv_definision;
    /**
     * Written by setData on every settings load and again after the cache is cleared.
     */
    private TextView tv_cache_size;
    private RelativeLayout destroyAccountRl;
    private RelativeLayout modifyTelPhoneNumRl;
    private RelativeLayout modifyPwdRl;
    private RelativeLayout feedBookRl;
    /**
     * One Intent field shared by every navigation case in onClick and by logout; each use replaces
     * the previous value.
     */
    private Intent intent;
    private TextView tv_email;
    /**
     * Only wires up views here; the data is loaded in onResume, so it is also reloaded when the
     * user comes back from a child screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_activity_layout);
        initView();

    }

    /**
     * Reloads settings every time the screen comes to the foreground, so changes made in the
     * phone, password, email or profile screens show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSettingInfo();
    }

    /**
     * 初始化View 和数据
     */
    private void initView() {
        // Kept in a field because requestLogout clears the login flags through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        rl_LoginOut = findViewById(R.id.loginout_rl);
        rl_LoginOut.setOnClickListener(this);
        rl_definition = findViewById(R.id.definition_rl);
        rl_definition.setOnClickListener(this);
        tv_email = findViewById(R.id.id_is_has_email);
        findViewById(R.id.id_change_email).setOnClickListener(this);
        if ("1016".contains("1218")) {
            rl_definition.setVisibility(View.GONE);
        }
        if ("1016".contains("1230")) {
            rl_definition.setVisibility(View.GONE);
        }
        tv_definision = findViewById(R.id.definition_tv);

        // 设置界面手机号
        tv_PhoneNum = findViewById(R.id.telphone_num_tv);

        rl_clearcache = findViewById(R.id.rl_clearcache);
        rl_clearcache.setOnClickListener(this);
        feedBookRl = findViewById(R.id.feedbook_rl);
        destroyAccountRl = findViewById(R.id.destroyAccount_rl);
        modifyPwdRl = findViewById(R.id.modify_pwd_rl);
        // 微信nickname
        tv_WXnickname = findViewById(R.id.wx_bind_nickname_tv);
        iv_BindWX = findViewById(R.id.wx_bind_iv);
        // app版本号
        tv_VersionName = findViewById(R.id.version_tv);
        // getVersionName builds the label as "V " followed by the package's versionName.
        tv_VersionName.setText(getVersionName());
        tv_VersionName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first three taps only count up; the fourth tap shows App.appName and resets
                // the counter. Trace: 0→1, 1→2, 2→3, then at 3 the toast shows and the count
                // returns to 0, so the toast appears on every fourth tap.
                if (clickCount < 3) {
                    clickCount++;
                } else {
                    CustomToast.makeText(context, App.appName, Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                }
            }
        });
        tv_cache_size = findViewById(R.id.text_cache_size);

        // These rows share this activity's onClick, which branches on the view id.
        iv_BindWX.setOnClickListener(this);
        feedBookRl.setOnClickListener(this);
        tv_PhoneNum.setOnClickListener(this);
        destroyAccountRl.setOnClickListener(this);
        modifyPwdRl.setOnClickListener(this);
        modifyTelPhoneNumRl = findViewById(R.id.modify_telnum_rl);
        modifyTelPhoneNumRl.setOnClickListener(this);
        // 个人资料
        findViewById(R.id.rl_user_message).setOnClickListener(this);

        // When the helper returns true for these arguments, both the WeChat bind row and its
        // divider line are hidden.
        if(BannerVisibilityHelper.shouldHide(0, false)){
            findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
            findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }

        serviceProtocol = findViewById(R.id.userpt_tv);
        try {
            // With this text, start is 0 and end is 7, and each label is 4 characters long, so the
            // spans cover [0,4) and [7,11). The hard-coded +4 below must match the label lengths
            // if the text is ever changed.
            String rawTwo = "服务协议 | 隐私政策";
            int start = rawTwo.indexOf("服务协议");
            int end = rawTwo.indexOf("隐私政策");
            SpannableString stringTwo = new SpannableString(rawTwo);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 服务协议
                    ShortMessageLoginActivity.openServiceAgreement(context);
                }
            };
            // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range does not join
            // the link.
            stringTwo.setSpan(clickableSpan, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpanTwo = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 隐私政策
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            stringTwo.setSpan(clickableSpanTwo, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // These subclasses only override the draw state: they paint the label in the theme
            // colour and turn the underline off. They are laid over the same ranges as the
            // clickable spans, so the links appear coloured and not underlined.
            final UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            final UnderlineSpan underlineSpanTwo = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            stringTwo.setSpan(underlineSpan, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringTwo.setSpan(underlineSpanTwo, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            serviceProtocol.setText(stringTwo);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans,
            // and neither link would respond.
            serviceProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 编辑手机号、设置界面微信相关信息
     *
     * @param phoneNum
     * @param isBind
     */
    private void setData(String phoneNum, boolean isBind) {
        // In try-login mode the method returns before touching any row, so phone, WeChat, cache,
        // definition and email all keep their layout defaults.
        if (App.isTryLogin)// 没有登录时显示
            return;
        // 设置界面用户手机号
        tv_PhoneNum.setText(DateUtil.maskPhone(phoneNum, 4));
        // 绑定了微信
        if (isBind) {
            // wxNickName comes from the last getSettingInfo response.
            tv_WXnickname.setText("微信号(" + wxNickName + ")");
            iv_BindWX.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));

        } else {
            tv_WXnickname.setText("微信号");
            iv_BindWX.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_close));
        }
        // 获取缓存
        try {
            // Cache size is measured again on every settings load; if measuring throws, the
            // previous text stays.
            String fileSize = CacheUtil.getCacheSize(context);
            tv_cache_size.setText(fileSize);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 获取清晰度
        String definition = AppSettingsManager.getInstance().getDefinition(context);
        // Maps the stored code to its label; any code other than ld, sd or hd leaves the label
        // unchanged.
        switch (definition) {
            case "ld":
                tv_definision.setText("普清");
                break;
            case "sd":
                tv_definision.setText("标清");
                break;
            case "hd":
                tv_definision.setText("高清");
                break;
            default:
                break;
        }
        // An email counts as bound only when it is longer than 5 characters; a value of exactly 5
        // characters shows 未绑定 in grey.
        if (email != null && !email.isEmpty() && email.length() > 5) {
            tv_email.setText(email);
            tv_email.setTextColor(getResources().getColor(R.color.g2e2e2e));
        } else {
            tv_email.setText("未绑定");
            tv_email.setTextColor(getResources().getColor(R.color.g888888));
        }

    }

    @Override
    public void onClick(View v) {
        // Clearing the cache is the only action that works offline; every other id is handled only
        // when the network check passes, otherwise a network error toast is shown.
        if (v.getId() == R.id.rl_clearcache) {
            showCleanAppDialog();
        } else if (NetworkChecker.isNetworkAvailable(this)) {
            switch (v.getId()) {
                case R.id.definition_rl:
                    definitionDialog();
                    break;
                case R.id.wx_bind_iv:
                    // isBinding from the last settings load decides whether tapping the icon
                    // starts a bind or an unbind.
                    if (!isBinding) {
                        api = WXAPIFactory.createWXAPI(context, wxAppId, true);
                        api.registerApp(wxAppId);
                        if (api.isWXAppInstalled()) {
                            // Stored in the static field so that getWxMessage later passes it to
                            // request() as the source.
                            loginSource = "1";
                            wxLoginPending = true;
                            // Clearing isCode and authCode makes the polling loop wait for a new
                            // code rather than reuse one from an earlier attempt.
                            isCode = false;
                            authCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            // The userinfo scope is requested because getWxMessage later calls the
                            // userinfo endpoint for the nickname and head image.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            api.sendReq(req);
                            // 轮询等待微信回调
                            handler.removeCallbacks(findCode);
                            handler.post(findCode);
                        } else {
                            CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        wxDismiss();
                    }

                    break;
                case R.id.feedbook_rl:
                    intent = new Intent(SetUpActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    break;
                case R.id.loginout_rl:
                    logoutDialog();
                    break;
                // The phone text and the phone row both open the same screen and pass the unmasked
                // number.
                case R.id.telphone_num_tv:// 修改电话号码
                case R.id.modify_telnum_rl:// 修改电话号码
                    intent = new Intent(this, ModifyTelPhoneNumActivity.class);
                    intent.putExtra("telphone", myPhoneNum);
                    startActivity(intent);
                    break;
                case R.id.destroyAccount_rl:// 注销用户
                    intent = new Intent(this, DestroyAccountActivity.class);
                    startActivity(intent);
                    break;
                case R.id.modify_pwd_rl:// 修改密码
                    intent = new Intent(this, ModifyPassWordActivity.class);
                    intent.putExtra("phoneNumber", myPhoneNum);

                    startActivity(intent);
                    break;
                case R.id.rl_user_message:
                    intent = new Intent(this, ModifyMyDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_change_email:
                    intent = new Intent(this, SetEmailActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * 解除微信绑定
     */
    private void wxDismiss() {
        // Sends source "1", the same value loginSource gets when binding. On errcode 0 the icon is
        // switched off, isBinding is cleared and the settings are reloaded; a reply that cannot be
        // parsed is only logged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("appId", wxAppId);
        params.put("source", "1");
        HttpUtil.request(context, tag, App.baseUrl + "/setting/unBinding", "【设置】设置界面解绑第三方", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            int errcode = root.optInt("errcode");
                            if (errcode == 0) {
                                CustomToast.makeText(context, "微信绑定解除成功", Toast.LENGTH_LONG).show();
                                // 设置微信图标
                                iv_BindWX.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                                isBinding = false;
                                // 刷新绑定信息
                                getSettingInfo();
                            } else {
                                CustomToast.makeText(context, "微信绑定解除失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });

    }

    /**
     * 用微信授权code获取access_token和openid
     */
    private void getWXData() {
        // setLoading here is paired with dismissLoading on each failure path below, or in
        // request()'s response handlers once the chain gets that far.
        setLoading(false);
        // The network call runs on its own thread; views and the next step are only touched from
        // Runnables passed to handler.post.
        new Thread(() -> {
            final String WXAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId
                    + "&secret=" + appSecret + "&code=" + authCode + "&grant_type=authorization_code";
            String replyText = HttpGetUtil.get(WXAccessTokenUrl);
            if (replyText != null) {
                try {
                    JSONObject jsonObject = new JSONObject(replyText);
                    // getString throws JSONException when a key is missing, so a reply without
                    // access_token, openid or unionid (such as an error body) goes to the failure
                    // branch.
                    String wxToken = jsonObject.getString("access_token");
                    myopenid = jsonObject.getString("openid");
                    unionid = jsonObject.getString("unionid");
                    // 保存unionid
                    AppSettingsManager.getInstance().saveUnionId(this, unionid);
                    // The access token is passed only as an argument to the next step and is never
                    // stored in a field.
                    handler.post(() -> getWxMessage(wxToken, myopenid));
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(() -> { dismissLoading(); showToast("微信绑定失败"); });
                }
            } else {
                // 不记录含secret和code的完整地址
                FileLogger.logInfo("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                handler.post(() -> { dismissLoading(); showToast(R.string.network_error); });
            }
        }).start();
    }

    /**
     * 获取微信用户信息数据
     */
    private void getWxMessage(String wxToken, String openId) {
        // This is the second HTTP step. headimgurl and nickname are stored in fields and then
        // handed to request() on the handler.
        new Thread(() -> {
            String WXUserMessageUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                    + wxToken + "&openid=" + openId;
            String replyText = HttpGetUtil.get(WXUserMessageUrl);
            if (replyText != null) {
                try {
                    JSONObject jsonObject = new JSONObject(replyText);
                    headimage = jsonObject.getString("headimgurl");
                    wxNickName = jsonObject.getString("nickname");
                    handler.post(() -> request(loginSource, openId, unionid, headimage, wxNickName));
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(() -> { dismissLoading(); showToast("微信绑定失败"); });
                }
            } else {
                // 不记录含access_token的完整地址
                FileLogger.logInfo("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                handler.post(() -> { dismissLoading(); showToast(R.string.network_error); });
            }
        }).start();
        // This runs as soon as the thread is started, not when the userinfo call finishes.
        wxLoginPending = false;
    }

    /**
     * 与后台交互，绑定微信
     *
     */
    private void request(String source, final String openid, String unionid, String headimage, String wx_nickname) {

        // Starts from RequestParams.create instead of an empty map, unlike the other requests in
        // this screen.
        Map<String, String> params = RequestParams.create(this);
        params.put("source", source);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headimage);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("appid", wxAppId);
        // 这里把指nickname通过base64转成字符串，发送到服务器去
        params.put("wx_nickname", Base64.encodeToString(wx_nickname.getBytes(), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkChecker.getLocalIp());
        // 向服务端传微信版本
        params.put("weixin_version", String.valueOf(api.getWXAppSupportAPI()));
        HttpUtil.request(context, tag, App.baseUrl + "/bindThird/bindingWXnuser",
                "【登录_注册】绑定帮考账号_无短信验证", params, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        dismissLoading();
                        try {
                            JSONObject root = new JSONObject(response);
                            int errcode = root.optInt("errcode");
                            // errcode 0 means the bind succeeded, 40003 shows the server's errmsg,
                            // and any other code is shown by number. optInt returns 0 when errcode
                            // is absent, so a reply without it takes the success branch.
                            if (errcode == 0) {
                                // 设置微信图标
                                iv_BindWX.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                CustomToast.makeText(context, "绑定微信成功", Toast.LENGTH_LONG).show();
                                isBinding = true;
                                // 刷新绑定信息
                                getSettingInfo();
                            } else if (40003 == errcode) {
                                String msg = root.optString("errmsg");
                                CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                CustomToast.makeText(context, "微信绑定失败，错误码：" + errcode, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });

    }

    /**
     * 退出登录的dialog
     */
    private void logoutDialog() {
        // The dialog window is sized to the full screen and its content sits at the bottom;
        // touching outside or pressing back cancels it.
        final Dialog commonDialog = new Dialog(context);
        commonDialog.setCanceledOnTouchOutside(true);
        commonDialog.setCancelable(true);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.act_logout_dialog, null);// 整个布局
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature must run before setContentView, which is called at the end; calling
        // it after content is added throws.
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        lp.height = d.getHeight(); // 高度设置为屏幕高度
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(lp);
        // In this layout the view with id dial_phone_tv is the confirm button.
        TextView tv_determine = dialogView.findViewById(R.id.dial_phone_tv);
        tv_determine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                requestLogout();
                commonDialog.dismiss();
            }
        });
        TextView tv_cancel = dialogView.findViewById(R.id.cancel_tv);
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setContentView(dialogView);
        commonDialog.show();

    }

    /**
     * Sends the device uuid together with the session. The loading state started here ends in both
     * response handlers.
     */
    private void requestLogout() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("uuid", App.getUuid(context));
        setLoading(false);
        HttpUtil.request(context, tag,
                App.baseUrl + "/setting/logout", "【设置】退出登录", params,
                new Response.Listener<String>()
                { public void onResponse(String response)
                    { dismissLoading();
                        try
                        { JSONObject root = new JSONObject(response);
                            int errcode = root.optInt("errcode");
                            if (errcode == 0)
                            { preferences.edit().putBoolean("login_state", false).commit();
                                preferences.edit().putBoolean("weixinlogin", false).commit();
                                // 退出成功时就把该标识清除
                                App.isTryLogin = false;
                                // isOpenApp is set to true with apply, which writes
                                // asynchronously, unlike the other flags.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isOpenApp", true).apply();
                                preferences.edit().putBoolean("isTryLogin", false).commit();
                                CustomToast.makeText(context, "退出成功", Toast.LENGTH_LONG).show();
                                // On success it clears the analytics user id, opens the login mode
                                // screen marked as coming from logout, and clears the App login
                                // state last. This activity is not finished here.
                                GrowingIO.getInstance().clearUserId();
                                intent = new Intent(SetUpActivity.this, ChooseLoginModeActivity.class);
                                intent.putExtra("isFromLogout", true);
                                startActivity(intent);
                                App.clearLoginState();
                            }
                            else
                            { CustomToast.makeText(context, "退出失败", Toast.LENGTH_LONG).show(); }
                        }
                        catch (JSONException e)
                        { e.printStackTrace(); }
                    }
                }, new Response.ErrorListener()
                { public void onErrorResponse(VolleyError error)
                    { dismissLoading();
                        showToast(R.string.network_error);
                    }
                });

    }

    /**
     * 获取setting信息使用
     */
    public void getSettingInfo() {
        // Called from onResume and after every bind or unbind. A reply with a non-zero errcode is
        // ignored, so the fields and rows keep their previous values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        setLoading(false);
        HttpUtil.request(context, tag, App.baseUrl + "/setting/getSettingInfo", "【设置】获取设置界面手机号",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        try {
                            JSONObject root = new JSONObject(response);
                            int errcode = root.optInt("errcode");
                            if (errcode == 0) {
                                // The info object is mapped onto SetUpInfo with Gson. Its values
                                // overwrite the shared fields before setData draws them.
                                SetUpInfo info = new Gson().fromJson(root.optJSONObject("info").toString(), SetUpInfo.class);
                                myPhoneNum = info.getTelNum();
                                isBinding = info.isIsBind();
                                wxNickName = info.getNickName();
                                email = info.getEmail();
                                setData(myPhoneNum, isBinding);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });

    }

    /**
     * 选择清晰度对话框
     */
    private void definitionDialog() {
        // The highlighted option is chosen from the label text, not from AppSettingsManager. Any
        // other text, such as the empty label before settings load, highlights 普清 through the
        // default case.
        final Dialog commonDialog = new Dialog(SetUpActivity.this);
        View dialogView = LayoutInflater.from(SetUpActivity.this).inflate(
                R.layout.com_definition_popw_layout, null);// 整个布局
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        TextView tv_puqin = dialogView.findViewById(R.id.puqing_tv);
        TextView tv_biaoqing = dialogView.findViewById(R.id.biaoqing_tv);
        TextView tv_gaoqing = dialogView.findViewById(R.id.gaoqing_tv);
        tv_puqin.setOnClickListener(new StandardDefinitionListener(this, commonDialog));
        tv_biaoqing.setOnClickListener(new SdDefinitionListener(this, commonDialog));
        tv_gaoqing.setOnClickListener(new HdDefinitionListener(this, commonDialog));
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(new DismissDialogListener(commonDialog));
        //分辨率文字设置为黑色，并设置当前选中分辨率颜色
        tv_puqin.setTextColor(getResources().getColor(R.color.g222222));
        tv_biaoqing.setTextColor(getResources().getColor(R.color.g222222));
        tv_gaoqing.setTextColor(getResources().getColor(R.color.g222222));

        switch (tv_definision.getText().toString()) {
            case "普清":
                tv_puqin.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "标清":
                tv_biaoqing.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "高清":
                tv_gaoqing.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                tv_puqin.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
        commonDialog.setContentView(dialogView);
        commonDialog.show();

    }

    /**
     * Updates the label right away, stores "ld" (the code setData maps back to 普清) and closes the
     * dialog. The two methods below do the same for "sd" and "hd".
     */
    final void onStandardDefinitionClick(Dialog dialog, View view) {
        tv_definision.setText("普清");
        AppSettingsManager.getInstance().setDefinition(context, "ld");
        dialog.dismiss();
    }

    final void onSdDefinitionClick(Dialog dialog, View view) {
        tv_definision.setText("标清");
        AppSettingsManager.getInstance().setDefinition(context, "sd");
        dialog.dismiss();
    }

    final void onHdDefinitionClick(Dialog dialog, View view) {
        tv_definision.setText("高清");
        AppSettingsManager.getInstance().setDefinition(context, "hd");
        dialog.dismiss();
    }

    /**
     * Closes the dialog and leaves the setting unchanged; it reads no activity state, so it can be
     * static.
     */
    final static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * 清除缓存对话框
     */
    private void showCleanAppDialog() {
        // The dialog is centred and full width; confirming clears the cache and cancelling only
        // closes it.
        final Dialog commonDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_clean_app, null);// 整个布局
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogView.findViewById(R.id.clean_app_cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.clean_app_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The size is read again after clearing so the label shows what is left. If
                    // either call throws, the label keeps its old value and the dialog still
                    // closes.
                    CacheUtil.clearCache(context);
                    String fileSize = CacheUtil.getCacheSize(context);
                    tv_cache_size.setText(fileSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                commonDialog.dismiss();
            }
        });
        commonDialog.setContentView(dialogView);
        commonDialog.show();

    }

    // 获取当前app版本号
    public String getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // Flag 0 asks for the basic package info only; versionName is part of that.
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "V " + pi.versionName;
    }

    // 轮询等待微信授权登录返回的code
    private Runnable findCode = new Runnable() {
        // Checks authCode every 500 ms. Once it is non-empty the loop sets isCode, calls getWXData
        // once and does not post itself again. Trace: if the code arrives 1.2 s after the tap,
        // runs at 0, 0.5 and 1.0 s find it empty, and the run at 1.5 s starts the token request.
        @Override
        public void run() {
            if (TextUtils.isEmpty(authCode)) {
                handler.postDelayed(this, 500);
            } else {
                isCode = true;
                // 用授权code获取access_token
                getWXData();
            }
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
    }
}
