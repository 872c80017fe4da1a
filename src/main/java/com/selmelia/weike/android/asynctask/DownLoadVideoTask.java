/*
 * Downloads a URL to a local file inside an AbstractTask: doHttpRequest takes the URL and target
 * path from the first two Params and reports the path on success. The static download method
 * writes to a sibling .tmp file and renames it to the target only after the whole body is written,
 * so a failed or interrupted transfer leaves nothing under the final name. Its finally block
 * closes streams, disconnects and removes any leftover temp file. DownLoadWaterVideoTask reuses
 * download.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.video.SectorProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载视频：execute(视频地址, 保存路径)。下载到临时文件，完成后改名，失败时删除临时文件。
 */
public class DownLoadVideoTask extends AbstractTask {

    private static final String TAG = "DownLoadVideoTask";

    protected SectorProgressView progressView;

    public DownLoadVideoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    public DownLoadVideoTask(Context context, boolean isShowProgressDialog, SectorProgressView progressView) {
        super(context, isShowProgressDialog);
        this.progressView = progressView;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String url = (String) params[0].getObject();
        String savePath = (String) params[1].getObject();
        // Both params must hold Strings; the saved path becomes the result object so the caller
        // can open the file.
        return download(url, savePath) ? new Results(true, null, savePath) : new Results(false, "视频下载失败");
    }

    static boolean download(String url, String savePath) {
        File target = new File(savePath);
        // For a savePath of /v/a.mp4 the data goes to /v/a.mp4.tmp first.
        File temp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Integer division keeps only the status class: 206 / 100 = 2 passes, while 304 or 404
            // return false before any file is created.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            // Cleared so the finally block does not close the already closed stream again.
            out = null;
            return temp.renameTo(target);
        } catch (Exception e) {
            LogUtils.error(TAG, "下载出错：" + url, e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "关闭流出错", e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp path no longer exists, so this removes only a
            // partial or unrenamed file.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
