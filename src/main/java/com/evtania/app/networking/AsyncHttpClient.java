/*
 * Sends form-encoded POST requests and hands JSON replies back on the main thread. post starts a
 * new thread for each call. That thread runs execute, which calls request in a retry loop; request
 * performs one HTTP exchange. Every outcome reaches the handler through a Runnable posted to
 * mainHandler, as onSuccess or as onFailure via deliverFailure. The retry count and pause are
 * instance state shared by all calls through one client.
 */
package com.evtania.app.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 异步 HTTP 客户端：在后台线程用 HttpURLConnection 发送表单 POST，结果回到主线程交给处理器
 */
public class AsyncHttpClient {

    private static final String TAG = "AsyncHttpClient";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * Counts retries after the first attempt, so the default allows six attempts; only an
     * IOException thrown out of request is retried.
     */
    private int maxRetries = 5;
    private int retrySleep = 1500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncHttpClient() {
    }

    /**
     * @param retries 失败后的重试次数
     * @param timeout 两次重试之间的间隔（毫秒）
     */
    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        // Negative values are clamped to 0. Zero retries reports the first IOException at once,
        // and a zero pause retries immediately.
        this.maxRetries = Math.max(0, retries);
        this.retrySleep = Math.max(0, timeout);
    }

    public void post(Context context, final String url, final RequestParams params, final JsonHttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(url, params, handler);
            }
        }, "AsyncHttpClient").start();
    }

    private void execute(String url, RequestParams params, final JsonHttpResponseHandler handler) {
        int attempt = 0;
        while (true) {
            try {
                request(url, params, handler);
                return;
            } catch (final IOException e) {
                // attempt is compared before it is incremented. With maxRetries 5, the failures at
                // attempts 0 to 4 sleep and loop, and the sixth failure is reported.
                if (attempt++ >= maxRetries) {
                    Log.e(TAG, "请求失败: " + url, e);
                    deliverFailure(handler, 0, null, null, e);
                    return;
                }
                try {
                    Thread.sleep(retrySleep);
                } catch (InterruptedException ie) {
                    deliverFailure(handler, 0, null, null, ie);
                    return;
                }
            } catch (final RuntimeException e) {
                deliverFailure(handler, 0, null, null, e);
                return;
            }
        }
    }

    /**
     * Performs one attempt. A non-2xx status or an unparsable body is delivered as a failure here
     * and the method returns normally, so execute does not retry those; only I/O errors escape to
     * the retry loop.
     */
    private void request(String url, RequestParams params, final JsonHttpResponseHandler handler) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            byte[] body = (params != null ? params.toFormString() : "").getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            final int status = conn.getResponseCode();
            final Header[] headers = headers(conn);
            // A status of 400 or above reads the error stream. That stream may be null, and text
            // then stays null.
            InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String text = is != null ? readAll(is) : null;
            if (status < 200 || status >= 300) {
                deliverFailure(handler, status, headers, text, new IOException("HTTP " + status));
                return;
            }
            final JSONObject json;
            try {
                // A missing body is parsed as an empty string, which fails and is reported as a
                // JSON failure with the status and headers.
                json = new JSONObject(text != null ? text : "");
            } catch (JSONException e) {
                deliverFailure(handler, status, headers, text, e);
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(status, headers, json);
                }
            });
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Flattens the header map into one Header per value, so a name with two values gives two
     * entries. The null key, which HttpURLConnection uses for the status line, is skipped.
     */
    private static Header[] headers(HttpURLConnection conn) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            for (String v : e.getValue()) {
                list.add(new BasicHeader(e.getKey(), v));
            }
        }
        return list.toArray(new Header[0]);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8, whatever charset the response declares.
     * The stream is closed even when reading fails.
     */
    private static String readAll(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Posts onFailure to the main thread. Status 0 with null headers and text marks a failure that
     * produced no HTTP response.
     */
    private void deliverFailure(final JsonHttpResponseHandler handler, final int status, final Header[] headers,
                                final String text, final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(status, headers, text, t);
            }
        });
    }
}
