/*
 * Mutable data holder for one question, with twelve private fields each exposed through a plain
 * get/set pair and no logic of its own. Nothing links answer to correctAnswer or checks
 * currentNum, optionType or questionType against any range, so callers that compare or bound them
 * must do it themselves. Fields left unset read back as 0, 0L or null.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class HomeworkQlibRefDto {

    private int questionType;

    private String questionLibId;

    private String titleTxt;

    private String soundUrl;

    /**
     * Stored as a long, so values beyond int range fit; no unit is fixed here, and the field reads
     * 0 until set.
     */
    private long soundTimeLength;

    private int optionType;

    private String answer;

    /**
     * The setter keeps the list reference it receives and the getter returns that same list, or
     * null if it was never set; no copy is made.
     */
    private List<QuestionOption> questionOptionList;

    private String tip;

    private int currentNum;

    /**
     * answer and correctAnswer are separate strings; nothing here compares them or keeps them in
     * step.
     */
    private String correctAnswer;

    private String homeworkId;

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public String getTitleTxt() {
        return titleTxt;
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public long getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(long soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }
}
