/*
 * Serializable pair of a content string and an id string, used as the element type of OfficePost's
 * step list.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class StepType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String thisId;

    private String content;

    public StepType() {
    }

    /**
     * Parameters come as content then thisId, the reverse of the field order; swapping the two
     * strings at a call site compiles and silently fills the wrong fields.
     */
    public StepType(String content, String thisId) {
        this.content = content;
        this.thisId = thisId;
    }

    public String getThisId() {
        return thisId;
    }

    public void setThisId(String thisId) {
        this.thisId = thisId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
