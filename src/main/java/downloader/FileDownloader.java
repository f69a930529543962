/*
 * Downloads one URL to a file with a single HTTP GET on its own thread. start launches the worker.
 * The body is streamed to target plus ".tmp" and then renamed to target. Each progress, success or
 * error callback is posted to the main looper. length is written by the worker and read by
 * listeners on the main thread, which is why it is volatile.
 */
package downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个地址 HTTP GET 下载到文件，在后台线程进行，进度、成功与失败回到主线程
 */
public class FileDownloader {
    private final String url;
    private final File target;
    private final DownloadListener2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /* 文件的字节数，服务器没有给出时为 -1 */
    private volatile int length = -1;

    public FileDownloader(String url, File target, DownloadListener2 listener) {
        this.url = url;
        this.target = target;
        this.listener = listener;
    }

    public int getLength() {
        return length;
    }

    public void start() {
        // Each call starts a new thread.
        new Thread(this::download, "FileDownloader").start();
    }

    private void download() {
        // 先写到临时文件，完成后再改名，失败时不留下半个文件
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, such as 206 or 404, becomes an error whose message
            // includes the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("下载失败（" + conn.getResponseCode() + "）");
            }
            // HttpURLConnection reports -1 when the size is unknown or too large for an int.
            length = conn.getContentLength();
            int total = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // The running total is copied into a final local because the posted lambda
                    // runs later, after total has grown.
                    final int done = total;
                    handler.post(() -> listener.onProgress(done));
                }
            }
            // Success is reported only after the rename, so target never holds a partial body.
            if (!temp.renameTo(target)) {
                throw new Exception("保存文件失败");
            }
            handler.post(() -> listener.onSuccess(target));
        } catch (Exception e) {
            // Runs for every failure, including a failed rename. If the exception has no message,
            // the fallback text is used.
            temp.delete();
            final String msg = e.getMessage() != null ? e.getMessage() : "下载失败";
            handler.post(() -> listener.onError(msg));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
