// Stand-in for SiliCompressor's VideoCompress (not served): no transcoder here, so "compressing"
// copies the source file to the destination on a worker thread. onStart runs at once on the
// calling thread; onProgress, onSuccess and onFail are posted to the main thread.
package com.iceteck.silicompressorr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    private static final String TAG = "VideoCompress";

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        }
        new Thread("VideoCompress") {
            @Override
            public void run() {
                final boolean ok = copy(srcPath, destPath, mainHandler, listener);
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean copy(String srcPath, String destPath, Handler mainHandler, final CompressListener listener) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            Log.e(TAG, "源文件不存在：" + srcPath);
            return false;
        }
        long total = Math.max(1, src.length());
        long done = 0;
        int lastPercent = -1;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // The destination ends up byte-for-byte the same as the source, so the "compressed"
            // video is no smaller, whereas the library's compressVideoLow re-encodes the video at
            // a lower bitrate.
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                final int percent = (int) (done * 100 / total);
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "压缩失败", e);
            new File(destPath).delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
