// Stand-in for mabeijianxi small-video-record2 (not served): deletes a recording's output directory
// with everything in it.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {

    public static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }
}
