/*
 * Holds one message of a notice category and stores its body as JSON text in contentJson. It
 * exposes that body as a fastjson JSONObject through getContent and setContent. The string is the
 * only stored form: setContent serializes into it, setContentJson replaces it directly, and
 * getContent parses it anew on every call.
 */
package com.selmelia.weike.android.entity.sysandappnotice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class NoticeCategoryMsgDetail {

    private Date creationTime;

    private String id;

    private String userId;

    private String noticeCategoryId;

    private String contentJson;

    /**
     * 消息内容：保存为JSON字符串(contentJson)，取出时解析为对象
     */
    public JSONObject getContent() {
        // Null, empty or unparsable text all give null, so callers must check the result. Each
        // call returns a fresh parse, so edits to it are kept only if passed back to setContent.
        if (contentJson == null || contentJson.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(contentJson);
        } catch (Exception e) {
            return null;
        }
    }

    public void setContent(JSONObject content) {
        this.contentJson = content == null ? null : content.toJSONString();
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoticeCategoryId() {
        return noticeCategoryId;
    }

    public void setNoticeCategoryId(String noticeCategoryId) {
        this.noticeCategoryId = noticeCategoryId;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }
}
