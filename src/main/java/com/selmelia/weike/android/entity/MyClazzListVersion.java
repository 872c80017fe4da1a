/*
 * Wraps a single version string; nothing here parses or compares it.
 */
package com.selmelia.weike.android.entity;

public class MyClazzListVersion {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
