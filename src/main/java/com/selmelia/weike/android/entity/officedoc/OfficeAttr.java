/*
 * Serializable name, value and id triple of strings with plain getters and setters and no
 * validation; every field starts as null.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class OfficeAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Stored as a string whatever it represents, so callers must parse it themselves.
     */
    private String value;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
