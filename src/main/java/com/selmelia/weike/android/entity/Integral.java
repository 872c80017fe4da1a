/*
 * Serializable record of a time, a name, an int score and a boolean flag, each set and read
 * through plain accessors.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Integral implements Serializable {

    /**
     * A fixed serialVersionUID means the Java serialization compatibility check does not hinge on
     * a hash computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Date time;

    private String name;

    private int score;

    private boolean PC;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isPC() {
        return PC;
    }

    public void setPC(boolean PC) {
        this.PC = PC;
    }
}
