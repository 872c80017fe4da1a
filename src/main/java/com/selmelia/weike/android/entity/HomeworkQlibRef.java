/*
 * Mutable data holder with ten private fields, each read and written only through its own get/set
 * pair; no method computes, validates or converts anything. Int fields start at 0 and reference
 * fields at null until a setter runs, so readers of getWord, getSentence or getSentenceList must
 * allow for null.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class HomeworkQlibRef {

    private int questionType;

    private String questionLibId;

    /**
     * The score is kept as text and nothing here parses it, so any numeric use needs a parse that
     * can fail on non-numeric input such as 9a.
     */
    private String scoreStr;

    private String word;

    private String wordType;

    private int orderId;

    private String textId;

    private String path;

    private String sentence;

    /**
     * setSentenceList keeps the very list it is given and getSentenceList hands that same list
     * back, so a change made through either reference shows up in both places.
     */
    private List<Sentence> sentenceList;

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

    public String getScoreStr() {
        return scoreStr;
    }

    public void setScoreStr(String scoreStr) {
        this.scoreStr = scoreStr;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordType() {
        return wordType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }
}
