/*
 * Stand-in for the OA server's attachment methods, under the same OA prefix as OfficeRoutes (the teacher's
 * oaApiDomain). A document's attachments are kept here with their files; the files are served for download by the
 * upload server (UploadServer, GET /<key>). remoteSaveAttachment takes the document edited in WPS back: a multipart
 * POST (part "fileUpload") with the OA parameters as JSON in the query's remoteParam (archId, attachmentId, fileName,
 * unitId); it stores the file in place of the attachment's one. Replies are the Base64 of the UTF-8 JSON with
 * result_status/result_str, as util/RemoteCallUtils.decode reads them.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttachmentRoutes {

    private static final String PREFIX = "/remote/openapi/office/";

    /** Where the attachment files are kept (by key "oa/<attachment id>.<ext>") and downloaded from. */
    public final UploadServer files;

    /** Attachments by id, with the fields the app's Attachment reads. */
    public final Map<String, JSONObject> attachments = new ConcurrentHashMap<String, JSONObject>();

    /** The parameters (remoteParam) of every save, in order. */
    public final List<JSONObject> saves = new CopyOnWriteArrayList<JSONObject>();

    public AttachmentRoutes(AppServer server) throws Exception {
        files = UploadServer.shared();
        server.mount(PREFIX + "remoteSaveAttachment", this::save);
    }

    /**
     * A file of document archId (its body when editable, opened in WPS to edit), kept for download.
     *
     * @return the attachment as the detail lists it (put it in the document's "content" or "attachment" list)
     */
    public JSONObject add(String archId, String id, String fileName, byte[] content, boolean editable) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        String key = key(id, ext);
        files.files.put(key, content);
        JSONObject attachment = new JSONObject(true).fluentPut("id", id).fluentPut("objectId", archId)
            .fluentPut("fileName", fileName).fluentPut("extName", ext).fluentPut("readExtName", ext)
            .fluentPut("fileSize", content.length).fluentPut("fileExist", true).fluentPut("editEnable", editable)
            .fluentPut("downloadPath", files.url() + "/" + key).fluentPut("editPath", files.url() + "/" + key);
        attachments.put(id, attachment);
        return attachment;
    }

    /** The stored file of an attachment. */
    public byte[] file(String id) {
        JSONObject attachment = attachments.get(id);
        return attachment == null ? null : files.files.get(key(id, attachment.getString("extName")));
    }

    private static String key(String id, String ext) {
        return "oa/" + id + "." + ext;
    }

    private void save(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String remote = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("remoteParam=")) {
                    remote = URLDecoder.decode(pair.substring(12), "UTF-8");
                }
            }
            JSONObject param = remote == null ? null : JSON.parseObject(remote);
            Map<String, byte[]> parts = UploadServer.parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                read(exchange.getRequestBody()));
            JSONObject attachment = param == null ? null : attachments.get(String.valueOf(param.getString("attachmentId")));
            if (param == null) {
                reply = fail("缺少参数");
            } else if (attachment == null || !attachment.getString("objectId").equals(param.getString("archId"))) {
                reply = fail("附件不存在");
            } else if (parts.get("fileUpload") == null) {
                reply = fail("没有上传文件");
            } else {
                saves.add(param);
                byte[] content = parts.get("fileUpload");
                files.files.put(key(attachment.getString("id"), attachment.getString("extName")), content);
                attachment.put("fileSize", content.length);
                reply = ok();
            }
        } catch (Exception e) {
            reply = fail(e.toString());
        }
        byte[] bytes = Base64.getEncoder().encode(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("result_status", 1).fluentPut("result_str", "成功");
    }

    private static JSONObject fail(String message) {
        return new JSONObject(true).fluentPut("result_status", 0).fluentPut("result_str", message);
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
