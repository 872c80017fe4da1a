/*
 * Serializable list entry that groups department and user lists under a school id, with extra
 * strings for a view name and a department id, on top of whatever BaseMenuDto holds.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class SchoolContactElement extends BaseMenuDto implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Java serialization writes these lists too, so the list implementation and every element must
     * be serializable or a NotSerializableException follows.
     */
    private List<Department> deptList;

    private String schoolId;

    private List<EtohUser> userList;

    private String viewName;

    private String deptId;

    public List<Department> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<Department> deptList) {
        this.deptList = deptList;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public List<EtohUser> getUserList() {
        return userList;
    }

    public void setUserList(List<EtohUser> userList) {
        this.userList = userList;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
