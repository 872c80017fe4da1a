/*
 * Serializable holder for a string-to-string Map; serializing it succeeds only if the stored Map
 * implementation is itself serializable.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Map;

public class SerializableMap implements Serializable {

    private Map<String, String> map;

    private static final long serialVersionUID = 1L;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
