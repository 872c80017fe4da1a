/*
 * Stand-in for the document SDK's licence server, started in-process on 127.0.0.1. The SDK's RHALCLComponent reads
 * its address from the system property "weike.licenceServerUrl" (set by start()) and POSTs the form fields
 * serialNumber, deviceUUID, deviceInfo, platform and code to /oa/v2/verify. No serial is registered here, so every
 * request is refused: the reply is {"licenseVerification":{"code":12}} (无效的序列号). Each request's form is kept.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer {

    /** The refusing code: the serial is not one this server knows. */
    public static final int INVALID_SERIAL = 12;

    private final HttpServer http;

    /** The form of each verification request, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

    private LicenceServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/oa/v2/verify", this::verify);
        http.start();
    }

    /** Starts a server and points the SDK's licence check at it. */
    public static LicenceServer start() throws IOException {
        LicenceServer server = new LicenceServer();
        System.setProperty("weike.licenceServerUrl", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        requests.add(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        JSONObject reply = new JSONObject().fluentPut("licenseVerification",
            new JSONObject().fluentPut("code", INVALID_SERIAL));
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
