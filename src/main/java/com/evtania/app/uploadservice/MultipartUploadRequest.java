/*
 * Builds and sends one multipart/form-data POST carrying the queued text parameters and files over
 * HttpURLConnection. Fluent setters choose user agent, streaming mode and header charset, while
 * addParameter and addFileToUpload queue parts. UploadRequest calls upload on a worker thread once
 * per attempt. upload first precomputes field bytes and file headers to know the exact body
 * length. It then writes fields, each file with its header, and the closing boundary, reporting
 * file bytes through onBytesWritten. A non-2xx status raises an IOException, so the retry loop
 * treats it as a failed attempt.
 */
package com.evtania.app.uploadservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP multipart/form-data 上传（POST）。
 */
public class MultipartUploadRequest extends UploadRequest<MultipartUploadRequest> {

    /**
     * CRLF ending that multipart bodies use after each header line, part and boundary.
     */
    private static final String NEW_LINE = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Name/value pairs in insertion order; each becomes one form-data part, written before any
     * file part.
     */
    private final List<String[]> parameters = new ArrayList<>();
    private String userAgent;
    /**
     * True by default, declaring an exact Content-Length; false switches to chunked transfer.
     */
    private boolean fixedLengthStreamingMode = true;
    /**
     * Encodes only the part headers, parameter values and file names; boundary lines are always
     * US-ASCII.
     */
    private Charset charset = Charset.forName("US-ASCII");

    public MultipartUploadRequest(Context context, String serverUrl) {
        super(context, serverUrl);
    }

    public MultipartUploadRequest setCustomUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        this.fixedLengthStreamingMode = fixedLength;
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        this.charset = Charset.forName("UTF-8");
        return this;
    }

    /**
     * @param path      本地文件路径
     * @param paramName 表单字段名
     */
    public MultipartUploadRequest addFileToUpload(String path, String paramName) throws FileNotFoundException {
        addFile(path, paramName);
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        // A null value is sent as an empty field rather than dropped.
        parameters.add(new String[]{name, value != null ? value : ""});
        return this;
    }

    @Override
    protected ServerResponse upload() throws Exception {
        // The boundary differs per attempt by the current time in milliseconds and is repeated in
        // the Content-Type header below.
        final String boundary = "-------AndroidUploadService" + System.currentTimeMillis();
        final byte[] boundaryBytes = (TWO_HYPHENS + boundary + NEW_LINE).getBytes("US-ASCII");
        // Closing delimiter: the boundary followed by two hyphens, ending the body.
        final byte[] trailerBytes = (TWO_HYPHENS + boundary + TWO_HYPHENS + NEW_LINE).getBytes("US-ASCII");
        final byte[] newLine = NEW_LINE.getBytes("US-ASCII");

        // 表单字段
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (String[] p : parameters) {
            fields.write(boundaryBytes);
            // Each parameter part is a boundary line, a Content-Disposition header, a blank line,
            // the value, then CRLF.
            fields.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"" + NEW_LINE + NEW_LINE
                    + p[1] + NEW_LINE).getBytes(charset));
        }
        // 文件的头部
        List<byte[]> fileHeaders = new ArrayList<>();
        // Starts with all field parts plus the trailer, then adds each file part. Example: 120
        // field bytes, a 49-byte boundary line (so a 51-byte trailer), one file with a 90-byte
        // header and 1000 data bytes, plus 2 for CRLF, give 120 + 51 + 49 + 90 + 1000 + 2 = 1312.
        long contentLength = fields.size() + trailerBytes.length;
        for (UploadTaskParameters.UploadFile f : params.getFiles()) {
            // Falls back to application/octet-stream when the file name yields no known type.
            String contentType = URLConnection.guessContentTypeFromName(f.file.getName());
            byte[] header = ("Content-Disposition: form-data; name=\"" + f.remoteName + "\"; filename=\""
                    + f.file.getName() + "\"" + NEW_LINE + "Content-Type: "
                    + (contentType != null ? contentType : "application/octet-stream")
                    + NEW_LINE + NEW_LINE).getBytes(charset);
            // Kept so the write loop sends exactly the bytes counted here, matched by index with
            // params.getFiles().
            fileHeaders.add(header);
            contentLength += boundaryBytes.length + header.length + f.file.length() + newLine.length;
        }

        // Percent-encoding the address first means spaces or non-ASCII text in it are sent
        // escaped.
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeIllegalChars(serverUrl)).openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (fixedLengthStreamingMode) {
                // The declared length must equal the bytes written below, so any change to the
                // body layout needs the same change in the calculation above.
                conn.setFixedLengthStreamingMode(contentLength);
            } else {
                // Zero asks HttpURLConnection for its default chunk size.
                conn.setChunkedStreamingMode(0);
            }
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            OutputStream out = conn.getOutputStream();
            try {
                out.write(fields.toByteArray());
                // Zero bytes publishes the first 0% update because lastPercent starts at -1; field
                // bytes are not counted, as totalBytes covers file contents only.
                onBytesWritten(0);
                byte[] buffer = new byte[4096];
                // Each file part is a boundary line, its precomputed header, the raw file bytes,
                // then CRLF.
                for (int i = 0; i < params.getFiles().size(); i++) {
                    UploadTaskParameters.UploadFile f = params.getFiles().get(i);
                    out.write(boundaryBytes);
                    out.write(fileHeaders.get(i));
                    InputStream in = new FileInputStream(f.file);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            onBytesWritten(read);
                        }
                    } finally {
                        in.close();
                    }
                    out.write(newLine);
                }
                out.write(trailerBytes);
                out.flush();
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            // Non-2xx replies are read from the error stream, which can be null; readAll turns
            // null into an empty body.
            InputStream body = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            byte[] bodyBytes = readAll(body);
            ServerResponse response = new ServerResponse(code, bodyBytes);
            if (code / 100 != 2) {
                // Throwing sends this attempt into UploadRequest's retry handling, with the reply
                // body in the message.
                throw new IOException("服务器返回 HTTP " + code + ": " + response.getBodyAsString());
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 地址中可能带有未编码的字符（如查询串里的 JSON 参数、中文文件名）：像 Android 的 HttpURLConnection 一样，
     * 把 URL 中不合法的字符按 UTF-8 编码为 %XX，已编码的部分不变。
     */
    static String encodeIllegalChars(String url) throws IOException {
        // Works byte by byte on the UTF-8 form: control bytes, space, bytes 0x7F and up, and the
        // listed punctuation become %XX, while '%' is kept so existing escapes stay intact.
        // Example: "a b/é" becomes "a%20b/%C3%A9".
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Masking with 0xff maps Java's signed byte to 0..255, so multibyte UTF-8 bytes
            // compare and format correctly.
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>{}|\\^`".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads a stream to its end and closes it; a null stream yields an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
