/*
 * Mutable record pairing a school id with a launch URL and a long version number; nothing here
 * compares versions.
 */
package com.selmelia.weike.android.entity;

public class SchoolLaunch {

    private String launchUrl;

    private String schoolId;

    /**
     * Primitive long, so it reads 0 until set and can never be null.
     */
    private long version;

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
