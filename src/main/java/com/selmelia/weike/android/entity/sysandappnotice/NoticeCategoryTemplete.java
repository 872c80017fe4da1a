/*
 * Data holder for a notice category template: its content text, a version string, an integer
 * content model and a fastjson JSONArray of parameters. Accessors only read and replace fields.
 * getParamsJson returns the live array, so changes made through it alter this template.
 */
package com.selmelia.weike.android.entity.sysandappnotice;

import com.alibaba.fastjson.JSONArray;

public class NoticeCategoryTemplete {

    private String content;

    private JSONArray paramsJson;

    private String version;

    private int contentModel;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JSONArray getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(JSONArray paramsJson) {
        this.paramsJson = paramsJson;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getContentModel() {
        return contentModel;
    }

    public void setContentModel(int contentModel) {
        this.contentModel = contentModel;
    }
}
