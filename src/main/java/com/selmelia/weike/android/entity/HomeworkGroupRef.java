/*
 * Carries group-wide homework statistics as a mutable record: finished, total and checked counts,
 * total score and used time, the names and values of the fastest, slowest, highest and lowest
 * results, four rate strings, three score-band counts and an average time. Every value is stored
 * as set; this class computes none of them, so the fields can disagree with each other.
 */
package com.selmelia.weike.android.entity;

public class HomeworkGroupRef {

    /**
     * finishedNum, totalNum and checkedNum are independent ints; nothing keeps finishedNum or
     * checkedNum at or below totalNum.
     */
    private int finishedNum;

    private int totalNum;

    /**
     * A double sum with no check against the per-user scores below; it defaults to 0.0.
     */
    private double totalScore;

    /**
     * A long here, while the fastest, slowest and average times are Strings, so arithmetic across
     * them needs parsing.
     */
    private long totalUsedSecond;

    private int checkedNum;

    /**
     * Each extreme is a name plus a value set separately, so a name can be null while its value is
     * set.
     */
    private String fastestUserName;

    private String fastestUsedSecond;

    private String slowestUserName;

    private String slowestUsedSecond;

    private String highestUserName;

    /**
     * highestScore and lowestScore default to 0.0, which cannot be told apart from a real score of
     * 0 without checking the matching user name.
     */
    private double highestScore;

    private String lowestUserName;

    private double lowestScore;

    /**
     * The four rate fields are Strings, so any numeric use must parse them and handle null.
     */
    private String fullMarkRate;

    private String middleMarkRate;

    private String bottomMarkRate;

    private String lowMarkRate;

    /**
     * The three score-band counts are separate ints; nothing here relates them to finishedNum or
     * to each other.
     */
    private int moreSixtyScoreNum;

    private int moreEightyScoreNum;

    private int moreNintyScoreNum;

    /**
     * Stored as given rather than derived from totalUsedSecond and finishedNum, so it need not
     * match their quotient; for example, 600 seconds over 4 finished gives 150, but this field
     * holds whatever string was set.
     */
    private String avgUsedSecond;

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public long getTotalUsedSecond() {
        return totalUsedSecond;
    }

    public void setTotalUsedSecond(long totalUsedSecond) {
        this.totalUsedSecond = totalUsedSecond;
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }

    public String getFastestUserName() {
        return fastestUserName;
    }

    public void setFastestUserName(String fastestUserName) {
        this.fastestUserName = fastestUserName;
    }

    public String getFastestUsedSecond() {
        return fastestUsedSecond;
    }

    public void setFastestUsedSecond(String fastestUsedSecond) {
        this.fastestUsedSecond = fastestUsedSecond;
    }

    public String getSlowestUserName() {
        return slowestUserName;
    }

    public void setSlowestUserName(String slowestUserName) {
        this.slowestUserName = slowestUserName;
    }

    public String getSlowestUsedSecond() {
        return slowestUsedSecond;
    }

    public void setSlowestUsedSecond(String slowestUsedSecond) {
        this.slowestUsedSecond = slowestUsedSecond;
    }

    public String getHighestUserName() {
        return highestUserName;
    }

    public void setHighestUserName(String highestUserName) {
        this.highestUserName = highestUserName;
    }

    public double getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(double highestScore) {
        this.highestScore = highestScore;
    }

    public String getLowestUserName() {
        return lowestUserName;
    }

    public void setLowestUserName(String lowestUserName) {
        this.lowestUserName = lowestUserName;
    }

    public double getLowestScore() {
        return lowestScore;
    }

    public void setLowestScore(double lowestScore) {
        this.lowestScore = lowestScore;
    }

    public String getFullMarkRate() {
        return fullMarkRate;
    }

    public void setFullMarkRate(String fullMarkRate) {
        this.fullMarkRate = fullMarkRate;
    }

    public String getMiddleMarkRate() {
        return middleMarkRate;
    }

    public void setMiddleMarkRate(String middleMarkRate) {
        this.middleMarkRate = middleMarkRate;
    }

    public String getBottomMarkRate() {
        return bottomMarkRate;
    }

    public void setBottomMarkRate(String bottomMarkRate) {
        this.bottomMarkRate = bottomMarkRate;
    }

    public String getLowMarkRate() {
        return lowMarkRate;
    }

    public void setLowMarkRate(String lowMarkRate) {
        this.lowMarkRate = lowMarkRate;
    }

    public int getMoreSixtyScoreNum() {
        return moreSixtyScoreNum;
    }

    public void setMoreSixtyScoreNum(int moreSixtyScoreNum) {
        this.moreSixtyScoreNum = moreSixtyScoreNum;
    }

    public int getMoreEightyScoreNum() {
        return moreEightyScoreNum;
    }

    public void setMoreEightyScoreNum(int moreEightyScoreNum) {
        this.moreEightyScoreNum = moreEightyScoreNum;
    }

    public int getMoreNintyScoreNum() {
        return moreNintyScoreNum;
    }

    public void setMoreNintyScoreNum(int moreNintyScoreNum) {
        this.moreNintyScoreNum = moreNintyScoreNum;
    }

    public String getAvgUsedSecond() {
        return avgUsedSecond;
    }

    public void setAvgUsedSecond(String avgUsedSecond) {
        this.avgUsedSecond = avgUsedSecond;
    }
}
