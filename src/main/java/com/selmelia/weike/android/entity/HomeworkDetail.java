/*
 * Describes one question in a homework as a mutable record: the given answer and the correct
 * answer, the question's library id, type and subject code, a score as text and as an int, a tip,
 * a title, an optional audio clip with its length, and a list of options. Every setter stores its
 * argument as given, and nothing here checks the answer against the correct answer.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class HomeworkDetail {

    /**
     * answer and correctAnswer are separate Strings; any comparison or marking happens outside
     * this class.
     */
    private String answer;

    private String correctAnswer;

    private String questionLibId;

    /**
     * questionType and optionType are plain ints with no named values or range check here; both
     * default to 0.
     */
    private int questionType;

    /**
     * score (a String) and scoreValue (an int) are independent; setting one does not update the
     * other, so callers must keep them in step themselves.
     */
    private String score;

    private int scoreValue;

    private String subjectCode;

    private String tip;

    private String title;

    /**
     * soundUrl and soundTimeLength are set separately; a null soundUrl can sit next to a non-zero
     * length.
     */
    private String soundUrl;

    private long soundTimeLength;

    private String homeworkId;

    /**
     * The name seeparComments is used as written by the getter and setter, so any mapping by field
     * name must match that spelling.
     */
    private String seeparComments;

    private int optionType;

    /**
     * Stays null until set, so readers must handle a null list as well as an empty one.
     */
    private List<QuestionOption> questionOptionList;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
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

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getSeeparComments() {
        return seeparComments;
    }

    public void setSeeparComments(String seeparComments) {
        this.seeparComments = seeparComments;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }
}
