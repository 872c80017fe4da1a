/*
 * Holds one clock-in record as a serializable bean whose fields are set and read through plain
 * accessors. The state and type are kept as strings and only turned into ints when read, so a
 * value that cannot be parsed falls back to a fixed default instead of failing.
 */
package com.selmelia.weike.android.entity.attendance;

import java.io.Serializable;

public class ClockInfo implements Serializable{

    private String attendanceTime;
    private String clockPlace;
    private String clockState;
    private String clockStateName;
    /**
     * clockTime, attendanceTimeLong and attendanceRangeTime are primitive longs, so a field that
     * was never set reads as 0.
     */
    private long clockTime;
    private String remark;
    private String type;
    private long attendanceTimeLong;
    /**
     * The nested ApplyInfo is held by reference, and the getter returns that same object.
     */
    private ApplyInfo applyInfo;
    private long attendanceRangeTime;

    public String getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(String attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    public String getClockPlace() {
        return clockPlace;
    }

    public void setClockPlace(String clockPlace) {
        this.clockPlace = clockPlace;
    }

    /**
     * Parses the stored string on every call. A null or non-numeric value such as "abc" prints the
     * stack trace and returns 0, while "2" returns 2; callers only ever see this int, never the
     * raw string.
     */
    public int getClockState() {
        if(null != clockState){
            try {
                return Integer.parseInt(clockState);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setClockState(String clockState) {
        this.clockState = clockState;
    }

    public String getClockStateName() {
        return clockStateName;
    }

    public void setClockStateName(String clockStateName) {
        this.clockStateName = clockStateName;
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Parses the same way as getClockState, but the fallback for a null or non-numeric value is 1
     * rather than 0, so "x" reads as 1.
     */
    public int getType() {
        if(null != type){
            try {
                return Integer.parseInt(type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 1;  //默认上班
    }

    public void setType(String type) {
        this.type = type;
    }


    public long getAttendanceTimeLong() {
        return attendanceTimeLong;
    }

    public void setAttendanceTimeLong(long attendanceTimeLong) {
        this.attendanceTimeLong = attendanceTimeLong;
    }

    public ApplyInfo getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(ApplyInfo applyInfo) {
        this.applyInfo = applyInfo;
    }

    public long getAttendanceRangeTime() {
        return attendanceRangeTime;
    }

    public void setAttendanceRangeTime(long attendanceRangeTime) {
        this.attendanceRangeTime = attendanceRangeTime;
    }
}
