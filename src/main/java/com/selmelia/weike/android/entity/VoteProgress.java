/*
 * Serializable tally row for one vote option: its sequence text, content and int vote count.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class VoteProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    private String optionSeq;

    private String content;

    /**
     * Plain int starting at 0; any percentage must be derived by the caller, e.g. 3 of 12 votes is
     * 25%.
     */
    private int voteNum;

    public String getOptionSeq() {
        return optionSeq;
    }

    public void setOptionSeq(String optionSeq) {
        this.optionSeq = optionSeq;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }
}
