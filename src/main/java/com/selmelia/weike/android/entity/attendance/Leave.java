/*
 * Plain bean holding a name, a type string and a list of remark strings; unlike several entities
 * here, it is not Serializable.
 */
package com.selmelia.weike.android.entity.attendance;

import java.util.List;

public class Leave {

    private String name;

    /**
     * The setter stores the caller's list and the getter hands back that same list, so edits
     * through either side change this object.
     */
    private List<String> remark;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRemark() {
        return remark;
    }

    public void setRemark(List<String> remark) {
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
