/*
 * Wraps HttpURLConnection for three request styles: a synchronous form POST that returns the body,
 * a synchronous GET, and a fire-and-forget POST scheduled through ThreadUtils. getParams builds
 * URL-encoded UTF-8 form bodies, and readString reads responses fully and decodes them as UTF-8.
 * Errors are logged and reduced to an empty string instead of being thrown, so callers cannot tell
 * a failed request from an empty body. Each connection is disconnected in a finally block once it
 * has been opened.
 */
package com.selmelia.weike.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

/**
 * HTTP请求工具类
 */
public class HttpUtils {

    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Used both to encode request bodies and to decode responses, so changing it affects both
     * directions.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Timeouts are in milliseconds (15 s to connect, 30 s to read) and apply whenever a caller
     * does not pass its own.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;

    private static final int DEFAULT_READ_TIMEOUT = 30000;

    /**
     * POST表单请求，返回服务器应答内容，连接失败返回空字符串
     *
     * @param url 请求地址
     * @param params 表单参数
     * @param ticket 登录票据
     */
    public static String requestURLPost(String url, Map<String, ? extends Object> params, String ticket) {
        return requestURLPost(url, params, ticket, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * The body bytes are computed before the connection is opened because their exact length is
     * needed for setFixedLengthStreamingMode.
     */
    public static String requestURLPost(String url, Map<String, ? extends Object> params, String ticket,
            int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            byte[] body = getParams(params).getBytes(CHARSET);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setRequestProperty("Accept-Charset", CHARSET);
            // The ticket header is added only when the ticket is non-empty; the caller's form
            // fields are unaffected.
            if (ticket != null && ticket.length() > 0) {
                conn.setRequestProperty("ticket", ticket);
            }
            // Fixed-length mode sets Content-Length to the byte count and streams without
            // buffering. It must be called before getOutputStream, and exactly body.length bytes
            // must be written.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
            // getResponseCode blocks until the server answers. Any status other than 200,
            // including other 2xx codes, returns "".
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, "请求失败，状态码：" + code + "，地址：" + url);
                return "";
            }
            return readString(conn.getInputStream());
        } catch (Exception e) {
            LogUtils.error(TAG, "请求失败，地址：" + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET请求
     *
     * @param url 请求地址
     * @param userAgent 可为空
     */
    public static String HttpGet(String url, String userAgent) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setRequestMethod("GET");
            if (userAgent != null && userAgent.length() > 0) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            int code = conn.getResponseCode();
            // getErrorStream can be null when the server sent no error body, which is why the null
            // check follows.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return in == null ? "" : readString(in);
        } catch (Exception e) {
            LogUtils.error(TAG, "GET请求失败，地址：" + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 在后台线程中提交表单（用于WiFi认证）
     */
    public static void HttpPost(Context context, final String url, final String params) {
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    byte[] body = params == null ? new byte[0] : params.getBytes(CHARSET);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                    conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    // Reading the status waits for the server's reply before disconnect. The
                    // response body is never read, only the code is logged.
                    LogUtils.debug(TAG, "POST " + url + " 返回：" + conn.getResponseCode());
                } catch (Exception e) {
                    LogUtils.error(TAG, "POST请求失败，地址：" + url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 把参数拼接成 application/x-www-form-urlencoded 格式
     */
    public static String getParams(Map<String, ? extends Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                // The separator goes only between pairs, so the result never starts or ends with
                // '&'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.error(TAG, e);
        }
        return sb.toString();
    }

    /**
     * Copies the stream in 4 KB chunks into memory until EOF and decodes all bytes at once, so a
     * multibyte UTF-8 character split across two chunks stays intact. The stream is closed even if
     * a read fails.
     */
    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
