package downloader;

import java.io.File;

/**
 * FileDownloader 的回调，都在主线程调用
 */
public interface DownloadListener2 {
    /**
     * @param total 已下载的字节数
     */
    void onProgress(int total);

    /**
     * Receives the final file, already renamed from its temp name.
     */
    void onSuccess(File file);

    void onError(String errMsg);
}
