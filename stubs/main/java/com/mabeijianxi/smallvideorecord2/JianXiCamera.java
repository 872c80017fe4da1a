// Stand-in for mabeijianxi small-video-record2 (not served): keeps the video cache directory the app sets
// up (initialize has no native library to set up); recording itself is done by the app's recorder screen.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class JianXiCamera {

    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
        if (path != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
        // 没有原生录制库需要初始化
    }
}
