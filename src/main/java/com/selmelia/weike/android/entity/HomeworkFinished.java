/*
 * Holds the result state of one homework: two int status codes and a total score.
 */
package com.selmelia.weike.android.entity;

public class HomeworkFinished {

    /**
     * Both status fields are plain ints defaulting to 0, with no named values here.
     */
    private int auditStatus;

    private int finishedStatus;

    /**
     * The score is kept as text, so numeric use must parse it and handle null.
     */
    private String totalScore;

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getFinishedStatus() {
        return finishedStatus;
    }

    public void setFinishedStatus(int finishedStatus) {
        this.finishedStatus = finishedStatus;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }
}
