/*
 * Holds one key and one value as given, with no checks and only getters. It is Serializable so
 * that CustomFields can be Java-serialized together with its entries.
 */
package com.evtania.app.support;

import java.io.Serializable;

/**
 * 自定义字段键值对（表单字段或HTTP请求头）
 */
public class CustomFieldKeyPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public CustomFieldKeyPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
