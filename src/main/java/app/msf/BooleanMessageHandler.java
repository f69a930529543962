/*
 * Passes a boolean status from a Handler message to the client-side StatusListener. Only messages
 * whose what is 1 are handled.
 */
package app.msf;

import android.os.Handler;
import android.os.Message;

final class BooleanMessageHandler extends Handler {
    //客户端侧的 监听类
    private StatusListener listener;

    BooleanMessageHandler(final StatusListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public synchronized final void handleMessage(final Message message) {
        if (message.what == 1) {
            // obj must hold a Boolean, because it is cast and auto-unboxed here.
            boolean status = (Boolean) message.obj;
            //回调  客户端侧
            listener.onStatusChanged(status);
        }
    }
}
