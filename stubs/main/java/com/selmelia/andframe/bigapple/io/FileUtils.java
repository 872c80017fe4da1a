// Replacement of the maker's library (bigapple io), written from the app's calls: delete a file or a directory tree without throwing.
package com.selmelia.andframe.bigapple.io;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 删除文件或整个目录；路径为空、不存在或删除失败都不抛异常。
     */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            delete(new File(path));
        } catch (Exception e) {
            // quietly
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
