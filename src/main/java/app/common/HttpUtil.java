/*
 * Sends form-encoded POST requests through one shared Volley queue. request turns the parameters
 * into strings, logs them and queues a request that is neither cached nor retried, and post, send
 * and sendRequest forward to it unchanged. Each request carries a tag so that cancel can drop the
 * requests of one screen, while cancelAll drops every queued one.
 */
package app.common;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley 表单 POST，成功时把响应正文交给 listener，回调在主线程
 */
public class HttpUtil {
    /**
     * Created on first use and shared by all callers for the life of the process.
     */
    private static RequestQueue queue;

    /**
     * Synchronized so two threads calling at the same time do not each create a queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // The application context is used so the queue does not hold on to the activity that
            // made the first request.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * @param tag  请求标记，用于 cancel
     * @param desc 接口说明，写入日志
     */
    public static void request(Context context, String tag, String url, String desc, Map<String, ?> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // A null value is sent as an empty string and any other value through
                // String.valueOf, e.g. 6 becomes "6".
                form.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        FileLogger.logDebug("HttpUtil", desc + " " + url + " " + form);
        // Volley calls getParams when it writes the body; form is built before this point, so
        // later changes to params do not affect the request.
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        // A 15-second timeout and no retries, so a slow request fails once instead of being sent
        // twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        getQueue(context).add(request);
    }

    public static void post(Context context, String tag, String url, String desc, Map<String, ?> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, desc, params, listener, errorListener);
    }

    public static void send(Context context, String tag, String url, String desc, Map<String, ?> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, desc, params, listener, errorListener);
    }

    public static void sendRequest(Context context, String tag, String url, String desc, Map<String, ?> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, desc, params, listener, errorListener);
    }

    public static void cancel(String tag) {
        // Before the first request the queue is null and there is nothing to cancel.
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }

    public static void cancelAll() {
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }
}
