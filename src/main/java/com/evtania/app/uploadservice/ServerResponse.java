/*
 * Holds an upload's status code and raw reply bytes, decoding them as UTF-8 on request.
 */
package com.evtania.app.uploadservice;

import java.nio.charset.Charset;

/**
 * 服务器对上传请求的应答。
 */
public class ServerResponse {

    private final int httpCode;
    private final byte[] body;

    public ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        // Storing an empty array for null means getBodyAsString never decodes null.
        this.body = body != null ? body : new byte[0];
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyAsString() {
        return new String(body, Charset.forName("UTF-8"));
    }
}
