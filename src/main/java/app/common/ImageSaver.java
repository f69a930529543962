/*
 * Writes a bitmap as a PNG file into the app cache directory and returns its path.
 */
package app.common;

import android.graphics.Bitmap;

import com.prisavan.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片存为 PNG 文件（应用缓存目录），返回文件的绝对路径
 */
public class ImageSaver {

    /**
     * @param name 文件名，如 "/SignShare.png"
     * @return 文件绝对路径；写入失败时为 null
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        // The name is resolved under the cache directory even with a leading "/", and an existing
        // file with that name is overwritten.
        File file = new File(App.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
