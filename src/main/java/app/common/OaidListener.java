/*
 * Starts the device-identifier SDK with this object as its listener and passes the OAID it reports
 * to an OaidCallback. An empty string is passed when no OAID is available. toStatusCode turns the
 * SDK's init return value into a small code, and the OAID itself arrives separately through
 * OnSupport.
 */
package app.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OaidListener implements IIdentifierListener {

    private OaidCallback callback;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    public int toStatusCode(Context context) {
        int ret = initSdk(context);
        // Five specific init results map to 1 through 5, and any other value gives 0.
        if (ret == 1008612) {
            return 1;
        } else if (ret == 1008613) {
            return 2;
        } else if (ret == 1008611) {
            return 3;
        } else if (ret == 1008614) {
            return 4;
        } else if (ret == 1008615) {
            return 5;
        } else {
            return 0;
        }
    }

    private int initSdk(Context context) {
        // Passes true as the SDK's log flag.
        boolean isSDKLog = true;
        return MdidSdkHelper.InitSdk(context, isSDKLog, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // 支持oaid则直接返回
        // 不支持或调用失败则返回空字符串
        if (idSupplier == null) {
            callback.onOaidReceived("");
            return;
        }
        if (idSupplier.getOAID() == null) {
            // The supplier is released before the empty result is reported.
            idSupplier.shutDown();
            callback.onOaidReceived("");
            return;
        }
        String oaid = "" + idSupplier.getOAID();
        // The supplier is released once it has been asked, whether or not it had an OAID.
        idSupplier.shutDown();
        if (callback != null) callback.onOaidReceived(oaid);
    }

    public interface OaidCallback {

        void onOaidReceived(@NonNull String oaid);

    }


}
