/*
 * Holds the state of one homework attempt: its title, the current question number, total used
 * seconds, an end time and a seeAnswerType code. All are plain fields with no derived values.
 */
package com.selmelia.weike.android.entity;

public class HomeworkDto {

    private String title;

    /**
     * A plain int with no bounds check; nothing here ties it to a question count.
     */
    private int currentQuestionNum;

    /**
     * An int here but a long in HomeworkGroupRef, so copying a group total into this field needs a
     * narrowing cast.
     */
    private int totalUsedSecond;

    /**
     * A long with no unit fixed by this class; it stays 0 until set.
     */
    private long endTime;

    private int seeAnswerType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCurrentQuestionNum() {
        return currentQuestionNum;
    }

    public void setCurrentQuestionNum(int currentQuestionNum) {
        this.currentQuestionNum = currentQuestionNum;
    }

    public int getTotalUsedSecond() {
        return totalUsedSecond;
    }

    public void setTotalUsedSecond(int totalUsedSecond) {
        this.totalUsedSecond = totalUsedSecond;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSeeAnswerType() {
        return seeAnswerType;
    }

    public void setSeeAnswerType(int seeAnswerType) {
        this.seeAnswerType = seeAnswerType;
    }
}
