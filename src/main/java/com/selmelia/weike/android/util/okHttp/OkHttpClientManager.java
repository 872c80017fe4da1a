/*
 * Uploads one file plus text fields as a multipart form using a shared OkHttpClient, and delivers
 * the outcome on the main thread. postAsyn checks that the file exists, builds the form, guesses
 * the file's MIME type from its name and enqueues the call. OkHttp's background callbacks are
 * reposted through one main-looper Handler, so ResultCallback methods may touch views.
 */
package com.selmelia.weike.android.util.okHttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 文件上传：multipart 表单（文件 + 普通字段），回调在主线程执行
 */
public class OkHttpClientManager {

    /**
     * One client is shared by all uploads, with a 15s connect limit and 60s read and write limits.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Main-looper Handler that moves callbacks off OkHttp's threads.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 表单字段
     */
    public static class Param {

        String key;

        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * 请求结果回调，T 目前只支持 String
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        /**
         * Called on the main thread with the whole response body, or an empty string when the
         * response has no body.
         */
        public abstract void onResponse(T response);
    }

    /**
     * 异步上传文件
     *
     * @param fileKey 文件字段名
     */
    public static void postAsyn(String url, final ResultCallback<String> callback, File file, String fileKey,
            Param... params) throws IOException {
        // A null or missing file fails synchronously with an IOException before any request, and
        // the callback is not called.
        if (file == null || !file.exists()) {
            throw new IOException("文件不存在：" + file);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Param param : params) {
                // Null field values are sent as empty strings.
                builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
            }
        }
        // Guessed from the file extension, for example "a.png" gives image/png; an unknown
        // extension falls back to application/octet-stream.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file));
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, for example 500 gives "HTTP 500",
                    // and is reported through onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body() == null ? "" : response.body().string();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (final IOException e) {
                    // Status and read errors are routed through onFailure, so onError is the one
                    // error path and also runs on the main thread.
                    onFailure(call, e);
                } finally {
                    // The response is closed in every case, after the body has been read into a
                    // String.
                    response.close();
                }
            }
        });
    }
}
