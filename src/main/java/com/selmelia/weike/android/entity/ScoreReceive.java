/*
 * Mutable record for one received score entry: exam and subject names, the student's score, rank,
 * average and type, a transcript URL, two Date timestamps and an attached teacher object.
 */
package com.selmelia.weike.android.entity;

import java.util.Date;

public class ScoreReceive {

    /**
     * Date is mutable and the setter and getter pass the same instance through, so a caller that
     * modifies a returned Date also changes this object's value.
     */
    private Date sendTime;

    private Date creationTime;

    private String examName;

    private String subjectName;

    private String transcriptUrl;

    /**
     * Score-like values are all strings, so numeric work needs parsing first; compared as text,
     * "9" sorts after "85".
     */
    private String avgScore;

    /**
     * Rank is also a String here, while ScoreRank keeps its rank as an int.
     */
    private String rank;

    private String score;

    private String scoreType;

    private String studentName;

    /**
     * Held by reference; the getter and setter share the same EtohUser instance with the caller.
     */
    private EtohUser teacherInfo;

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTranscriptUrl() {
        return transcriptUrl;
    }

    public void setTranscriptUrl(String transcriptUrl) {
        this.transcriptUrl = transcriptUrl;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public EtohUser getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(EtohUser teacherInfo) {
        this.teacherInfo = teacherInfo;
    }
}
