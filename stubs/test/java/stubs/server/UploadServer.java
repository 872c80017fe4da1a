/*
 * Stand-in for the cloud storage the app uploads to (Qiniu form upload), started in-process on 127.0.0.1. The app's
 * QiniuManager is pointed at it by the system property "weike.qiniuUpHost" (host:port). A multipart POST to "/" with
 * the fields token, key and file stores the file under its key when the token is one this server issued; GET /<key>
 * serves the stored file back. One server runs per JVM (the app's upload manager is built once).
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {

    private static UploadServer shared;

    private final HttpServer http;

    /** Stored files by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private UploadServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The one upload server of this JVM; sets the property the app's QiniuManager reads. */
    public static synchronized UploadServer shared() throws IOException {
        if (shared == null) {
            shared = new UploadServer();
        }
        System.setProperty("weike.qiniuUpHost", "127.0.0.1:" + shared.http.getAddress().getPort());
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An upload token for a bucket, in the form the SDK reads (accessKey:sign:base64 policy). */
    public String issueToken(String bucket) {
        String policy = new JSONObject(true).fluentPut("scope", bucket)
            .fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString();
        String token = "ak:" + UUID.randomUUID().toString().replace("-", "") + ":"
            + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        return token;
    }

    public void revoke(String token) {
        tokens.remove(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        JSONObject reply;
        int status;
        // Only membership in the issued set is checked: Qiniu rejects a token whose deadline has
        // passed, but an old token still uploads here until it is revoked.
        if (token == null || !tokens.contains(token)) {
            status = 401;
            reply = new JSONObject().fluentPut("error", "bad token");
        } else if (key == null || parts.get("file") == null) {
            status = 400;
            reply = new JSONObject().fluentPut("error", "no file");
        } else {
            files.put(key, parts.get("file"));
            status = 200;
            // The hash is the hex of Arrays.hashCode over the stored bytes, not the SHA-1-based
            // etag Qiniu returns, so it matches only values made by this server.
            reply = new JSONObject(true).fluentPut("key", key).fluentPut("hash", Integer.toHexString(
                java.util.Arrays.hashCode(parts.get("file"))));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(exchange, status, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundaryValue = contentType.substring(at + 9).replace("\"", "");
        int semicolon = boundaryValue.indexOf(';');
        byte[] boundary = ("--" + (semicolon < 0 ? boundaryValue : boundaryValue.substring(0, semicolon)).trim())
            .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
