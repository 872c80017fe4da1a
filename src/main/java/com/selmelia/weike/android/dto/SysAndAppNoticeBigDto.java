/*
 * Wraps one server answer about notice categories: an int flag, a list of NoticeCategory and a
 * long version. It holds fields only.
 */
package com.selmelia.weike.android.dto;

import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;

import java.util.List;

public class SysAndAppNoticeBigDto {

    /**
     * Stored as an int rather than a boolean, and 0 until set.
     */
    private int isNeedUpdate;

    private List<NoticeCategory> categories;

    /**
     * A primitive long, so it is 0 until set.
     */
    private long version;

    public int getIsNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(int isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public List<NoticeCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<NoticeCategory> categories) {
        this.categories = categories;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
