/*
 * Holds a page index, a page size and a loaded flag. The no-argument constructor leaves them at 0,
 * 0 and false, and the three-argument constructor sets all three at once.
 */
package com.selmelia.weike.android.entity.db;

public class Pagination {

    /**
     * No range is enforced on either int, so negative or zero values are stored as given, and
     * whether counting starts at 0 or 1 is left to callers.
     */
    private int pageIndex;

    private int pageSize;

    private boolean loaded;

    public Pagination() {
    }

    public Pagination(int pageIndex, int pageSize, boolean loaded) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.loaded = loaded;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
