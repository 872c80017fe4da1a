/*
 * Plain mutable holder for one option's four string fields, all null until their setters run.
 */
package com.selmelia.weike.android.entity;

public class QuestionOption {

    private String id;

    private String name;

    /**
     * Only the id string of the related library entry is kept, not the entry itself, so any lookup
     * has to happen elsewhere.
     */
    private String questionLibId;

    private String value;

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

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
