/*
 * Mutable record of a ware name, its list of WarePrice options, an int end time and an int
 * permanence flag.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class WareInfo {

    /**
     * The list is stored and returned by reference, so edits through either side affect this
     * object; it is null until set.
     */
    private List<WarePrice> priceList;

    private int endTime;

    private String wareName;

    private int isPermanent;

    public List<WarePrice> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<WarePrice> priceList) {
        this.priceList = priceList;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public int getIsPermanent() {
        return isPermanent;
    }

    public void setIsPermanent(int isPermanent) {
        this.isPermanent = isPermanent;
    }
}
