/*
 * Pairs a string code with an int display order; the class itself does no sorting, and an unset
 * order reads 0.
 */
package com.selmelia.weike.android.entity;

public class IndexFast {

    private int displayOrder;

    private String code;

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
