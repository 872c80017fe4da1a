/*
 * Mutable holder of one line split into a left string, a right string, a whole string and an int,
 * plus a boolean flag; every field is set and read directly with no checks.
 */
package com.selmelia.weike.android.entity;

public class HtmlLine {

    private boolean line;

    private String leftStr;

    private String rightStr;

    /**
     * Any int is accepted; no range is enforced, and the field reads 0 until set.
     */
    private int rightPer;

    private String allStr;

    public boolean getLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public String getLeftStr() {
        return leftStr;
    }

    public void setLeftStr(String leftStr) {
        this.leftStr = leftStr;
    }

    public String getRightStr() {
        return rightStr;
    }

    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }

    public int getRightPer() {
        return rightPer;
    }

    public void setRightPer(int rightPer) {
        this.rightPer = rightPer;
    }

    public String getAllStr() {
        return allStr;
    }

    public void setAllStr(String allStr) {
        this.allStr = allStr;
    }
}
