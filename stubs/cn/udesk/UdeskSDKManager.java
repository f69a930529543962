/*
 * Stand-in for the Udesk customer-service SDK (not served by any registry). entryChat opens the
 * SDK's web chat screen, which here shows the page it is given; no chat server is reached.
 */
package cn.udesk;

import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskWebViewUrlAcivity;
import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
        intent.putExtra("welcome_url", "about:blank");
        intent.putExtra("sdk_token", sdkToken);
        if (config.defaultUserInfo != null) {
            intent.putExtra("nick_name", config.defaultUserInfo.get("nick_name"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
