/*
 * Mutable record of one ware: its id and name plus two int codes, status and buyAgain.
 */
package com.selmelia.weike.android.entity;

public class Ware {

    private String wareName;

    /**
     * Both int codes default to 0 and accept any value; their meanings are fixed by the code that
     * reads them.
     */
    private int status;

    private int buyAgain;

    private String wareId;

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBuyAgain() {
        return buyAgain;
    }

    public void setBuyAgain(int buyAgain) {
        this.buyAgain = buyAgain;
    }

    public String getWareId() {
        return wareId;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }
}
