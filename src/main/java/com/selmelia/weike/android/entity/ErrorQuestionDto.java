/*
 * Carries one question record with its answer, options, optional sound, difficulty and type codes,
 * linked to a homework ID, a question library ID and a user. It only stores values; the options
 * are a list of QuestionOption objects supplied from outside.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class ErrorQuestionDto {

    private String correctAnswer;

    /**
     * soundUrl and soundTimeLength are independent, so a null URL can sit beside a non-zero length
     * if callers set them that way.
     */
    private String soundUrl;

    private long soundTimeLength;

    /**
     * Raw long; no unit is fixed here.
     */
    private long creationTime;

    /**
     * hardnessCode, optionType and questionType are ints with no range check that stay 0 until
     * set, and this class gives them no meaning.
     */
    private int hardnessCode;

    private String homeworkId;

    private String id;

    private int optionType;

    private String questionLibId;

    /**
     * Null until setQuestionOptionList runs. The getter hands back the stored list itself, so
     * edits made through it change this object.
     */
    private List<QuestionOption> questionOptionList;

    private int questionType;

    /**
     * subjectCode is a String, unlike the int codes above.
     */
    private String subjectCode;

    private String tip;

    /**
     * title and titleTxt are two separate fields, and neither is computed from the other.
     */
    private String title;

    private String titleTxt;

    private String userId;

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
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

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public int getHardnessCode() {
        return hardnessCode;
    }

    public void setHardnessCode(int hardnessCode) {
        this.hardnessCode = hardnessCode;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleTxt() {
        return titleTxt;
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
