/*
 * Serializable snapshot of a vote: a list of VoteProgress options, the checked option sequence as
 * a string, an int state, voter count and option type, and an enable flag.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class MyVoteList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list is kept and returned by reference with no copy, and is null until set; because the
     * class is Serializable, the list's elements must be serializable too, or writing this object
     * throws NotSerializableException.
     */
    private List<VoteProgress> optionList;

    /**
     * Held as one string; nothing here splits it or checks it against optionList.
     */
    private String checkOptionSeq;

    private int state;

    private int voteUserNum;

    private int optionType;

    private boolean voteEnable;

    public List<VoteProgress> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<VoteProgress> optionList) {
        this.optionList = optionList;
    }

    public String getCheckOptionSeq() {
        return checkOptionSeq;
    }

    public void setCheckOptionSeq(String checkOptionSeq) {
        this.checkOptionSeq = checkOptionSeq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVoteUserNum() {
        return voteUserNum;
    }

    public void setVoteUserNum(int voteUserNum) {
        this.voteUserNum = voteUserNum;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public boolean getVoteEnable() {
        return voteEnable;
    }

    public void setVoteEnable(boolean voteEnable) {
        this.voteEnable = voteEnable;
    }
}
