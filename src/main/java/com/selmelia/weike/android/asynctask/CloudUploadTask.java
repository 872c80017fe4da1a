/*
 * Uploads a local file with an HTTP PUT to apiDomain/bucket/yunPath. apiDomain and bucket are read
 * from the NoticeDB store named "upYun". params[0] holds the local path. On a 2xx response the
 * result object is yunPath, so the caller learns the remote path it asked for. A missing file,
 * missing configuration or non-2xx response fails without the failure flag; exceptions are logged
 * and get the flag. No progress dialog is shown.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把本地文件上传到云存储(又拍云)：以PUT写到 apiDomain/bucket/yunPath，
 * apiDomain、bucket取自NoticeDB("upYun")(YunCloudHelper写入)。成功时object为yunPath。
 */
public class CloudUploadTask extends AbstractTask {

    private static final String TAG = "CloudUploadTask";

    /**
     * Remote path relative to the bucket; a leading slash is optional.
     */
    private final String yunPath;

    public CloudUploadTask(Context context, String yunPath) {
        super(context, false);
        this.yunPath = yunPath;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String path = (String) params[0].getObject();
        File file = new File(path);
        if (!file.exists()) {
            return new Results(false, "文件不存在");
        }
        NoticeDB yunDB = new NoticeDB(context, "upYun");
        String apiDomain = yunDB.getStringValue("apiDomain");
        // Without an API domain no URL can be built, so the upload fails before any network call.
        if (apiDomain == null || apiDomain.length() == 0) {
            return new Results(false, "上传失败");
        }
        if (!apiDomain.startsWith("http")) {
            apiDomain = "http://" + apiDomain;
        }
        String bucket = yunDB.getStringValue("bucket");
        // For example, domain D, bucket b and yunPath "x/1.jpg" give "D/b/x/1.jpg"; with an empty
        // bucket the result is "D/x/1.jpg".
        String url = apiDomain + (bucket == null || bucket.length() == 0 ? "" : "/" + bucket)
                + (yunPath.startsWith("/") ? yunPath : "/" + yunPath);

        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // The declared length lets the body stream without being buffered in memory first.
            conn.setFixedLengthStreamingMode((int) file.length());
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The request body must be closed before getResponseCode sends the request and reads
            // the status.
            out.close();
            // Any 2xx status counts as success.
            if (conn.getResponseCode() / 100 == 2) {
                return new Results(true, null, yunPath);
            }
            return new Results(false, "上传失败");
        } catch (Exception e) {
            LogUtils.error(TAG, "上传出错：" + url, e);
            Results results = new Results(false, "上传失败");
            results.setFailure(true);
            return results;
        } finally {
            // The file stream is closed and the connection released on every path, including the
            // early returns above.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "关闭文件出错", e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
