/*
 * Holds one sentence entry: an int order index, its id, its text and a path string.
 */
package com.selmelia.weike.android.entity;

public class Sentence {

    /**
     * Defaults to 0 until set; nothing here keeps order indexes unique or contiguous across
     * sentences.
     */
    private int orderid;

    private String sentenceId;

    private String sentence;

    private String sentencePath;

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSentencePath() {
        return sentencePath;
    }

    public void setSentencePath(String sentencePath) {
        this.sentencePath = sentencePath;
    }
}
