/*
 * Builds a new map of device and app parameters: the market value held by App, the device uuid,
 * the model, the OS release and the version name. Each call returns a fresh map, so callers can
 * add their own entries.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求都带的设备与版本参数
 */
public class RequestParams {

    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("uuid", App.getPhoneUuid(context));
        params.put("model", Build.MODEL);
        params.put("osversion", Build.VERSION.RELEASE);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("version", pi.versionName);
        } catch (Exception e) {
            params.put("version", "");
        }
        return params;
    }

    public static Map<String, String> create(Context context) {
        return getCommonParams(context);
    }
}
