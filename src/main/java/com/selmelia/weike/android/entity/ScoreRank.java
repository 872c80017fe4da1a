/*
 * Holds one ranking row: an id, a name, an int rank and a score kept as text.
 */
package com.selmelia.weike.android.entity;

public class ScoreRank {

    private String id;

    private String name;

    private int rank;

    /**
     * Stored as a String, so sorting by it is textual: "100" sorts before "95" because '1' is less
     * than '9'.
     */
    private String score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
