/*
 * Deletes a path, first removing every child of a folder depth-first. The result only tells
 * whether the top path is gone afterwards.
 */
package utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除文件；是目录时连同其中内容一起删除
     *
     * @return 删除后该路径不再存在时为 true
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, and then only the path
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // If delete fails but the path no longer exists, the result is still true. A child that
        // fails to delete makes the folder's own delete fail.
        return file.delete() || !file.exists();
    }
}
