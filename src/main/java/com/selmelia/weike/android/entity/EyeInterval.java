/*
 * Holds one int interval behind a getter and setter, with no range check; a new instance starts at
 * 0.
 */
package com.selmelia.weike.android.entity;

public class EyeInterval {

    private int interval;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
