/*
 * Serializable summary of a user's points: a list of Integral detail entries, total, usable and
 * per-level maximum scores, a level number, sign-in day count and score, and a signed-today flag.
 * The class keeps no relation between these numbers; for example, totalScore can exceed
 * levelMaxScore without any change to level.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class UserIntegral implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of earlier instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Serialized with the summary, so the list and every Integral must be serializable.
     */
    private List<Integral> scoreDetails;

    /**
     * All int counters start at 0 and accept negative values, since no setter checks its argument.
     */
    private int totalScore;

    private int level;

    private int levelMaxScore;

    private int useableScore;

    private int signDays;

    private int signScore;

    private boolean signInToday;

    private String userId;

    public List<Integral> getScoreDetails() {
        return scoreDetails;
    }

    public void setScoreDetails(List<Integral> scoreDetails) {
        this.scoreDetails = scoreDetails;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelMaxScore() {
        return levelMaxScore;
    }

    public void setLevelMaxScore(int levelMaxScore) {
        this.levelMaxScore = levelMaxScore;
    }

    public int getUseableScore() {
        return useableScore;
    }

    public void setUseableScore(int useableScore) {
        this.useableScore = useableScore;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public int getSignScore() {
        return signScore;
    }

    public void setSignScore(int signScore) {
        this.signScore = signScore;
    }

    public boolean isSignInToday() {
        return signInToday;
    }

    public void setSignInToday(boolean signInToday) {
        this.signInToday = signInToday;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
