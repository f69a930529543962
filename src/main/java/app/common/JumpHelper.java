/*
 * Routes a jump request from an ad or push message to one destination: pageId is checked first,
 * then a link, then a commodity id, and the first that applies wins, so a request that matches
 * none does nothing. One shared instance serves all callers and holds no state. Every route that
 * opens a page goes through start, which adds the new-task flag when needed and logs the problem
 * when no app can handle the intent. openCustomerService works on its own and opens the support
 * chat for the signed-in user.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.WxConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.view.CustomToast;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;
import java.util.Map;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskWebViewUrlAcivity;
import cn.udesk.config.UdeskConfig;

/**
 * 广告与推送的跳转：pageId "1" 打开模块，"16" 打开小程序，"100" 打开任意页面；
 * 其余有链接时打开网页，有商品 id 时打开课程详情
 */
public class JumpHelper {
    /**
     * Created eagerly when the class loads.
     */
    private static final JumpHelper instance = new JumpHelper();

    public static JumpHelper getInstance() {
        return instance;
    }

    public void jump(Context context, JumpParam param) {
        jump(context, param, null);
    }

    /**
     * @param source 推送打开应用的 Intent，"任意页面"时把它的参数带给目标页
     */
    public void jump(Context context, JumpParam param, Intent source) {
        // A null context or parameter is ignored without logging.
        if (context == null || param == null) {
            return;
        }
        FileLogger.logInfo("JumpHelper", "jump " + param);
        String pageId = param.getPageId();
        if ("1".equals(pageId)) {
            // Module jumps need the main page; when none is alive the request is dropped.
            MainActivity mainActivity = findMainActivity(context);
            if (mainActivity != null) {
                new ModuleJumper(param.getModuleId(), null, mainActivity).jump();
            }
        } else if ("16".equals(pageId)) {
            openMiniProgram(context, param.getMinProgramPath());
        } else if ("100".equals(pageId)) {
            openAnyPage(context, param.getAnyPage(), source);
        } else if (!TextUtils.isEmpty(param.getLink())) {
            openLink(context, param.getLink(), param.getUseBrowser());
        } else if (!TextUtils.isEmpty(param.getCommodityId())) {
            Intent intent = new Intent(context, CourseCatalogueActivity.class);
            intent.putExtra("commodityId", param.getCommodityId());
            start(context, intent);
        }
    }

    /**
     * 主页面就绪后处理挂起的推送跳转
     */
    public void handleJump(Context context, JumpParam param) {
        jump(context, param);
    }

    /**
     * 打开客服会话
     */
    public void openCustomerService(Context context) {
        // Without a connection only a toast is shown and the chat is not opened.
        if (!NetworkChecker.isConnected(context)) {
            CustomToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String userId = App.getUser(context).getUid();
        Map<String, String> info = new HashMap<>();
        // The uid serves both as the SDK token and as the customer id passed to entryChat.
        info.put("sdk_token", userId);
        info.put("nick_name", App.getUser(context).getNickname());
        info.put("cellphone", App.getUser(context).getUsername());
        info.put("description", "用户");
        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, builder.build(), userId);
    }

    /**
     * useBrowser 为 "1" 时用系统浏览器，否则在应用内网页打开
     */
    private void openLink(Context context, String link, String useBrowser) {
        Intent intent;
        if ("1".equals(useBrowser)) {
            // An ACTION_VIEW intent lets the system choose an app for the link; if none exists,
            // start logs it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, UdeskWebViewUrlAcivity.class);
            intent.putExtra("welcome_url", link);
        }
        start(context, intent);
    }

    private void openMiniProgram(Context context, String path) {
        // Without a WeChat API object the request is dropped silently.
        if (BaseActivity.wxApi == null) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = WxConfig.miniProgramId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        BaseActivity.wxApi.sendReq(req);
    }

    /**
     * anyPage 为页面类名，推送参数原样带上
     */
    private void openAnyPage(Context context, String anyPage, Intent source) {
        if (TextUtils.isEmpty(anyPage)) {
            return;
        }
        try {
            // The class name must be fully qualified; an unknown name is logged and nothing opens.
            Intent intent = new Intent(context, Class.forName(anyPage));
            if (source != null && source.getExtras() != null) {
                // The push Intent's extras are copied so the target page sees the push parameters.
                intent.putExtras(source.getExtras());
            }
            start(context, intent);
        } catch (ClassNotFoundException e) {
            FileLogger.logError("JumpHelper", "没有页面 " + anyPage);
        }
    }

    private MainActivity findMainActivity(Context context) {
        if (context instanceof MainActivity) {
            return (MainActivity) context;
        }
        // Finishing activities are skipped so that a main page that is closing is not used.
        for (Activity activity : ActivityStack.getActivities()) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            FileLogger.logError("JumpHelper", "无法打开 " + intent);
        }
    }
}
