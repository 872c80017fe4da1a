/*
 * Describes a contact entry with a name, id, icon, unit and department text, several int codes and
 * two boolean flags, and makes entries compare by id. equals and hashCode both use only id, so two
 * entries with the same id but different names are equal and share a hash code. Because of this,
 * HashSet, List.contains and List.remove treat such entries as one.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class OfficeContact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String id;

    private int type;

    private boolean selectEnable;

    private boolean hasNext;

    private String icon;

    private int groupType;

    private String unit;

    private String dept;

    private int unitClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelectEnable() {
        return selectEnable;
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getUnitClass() {
        return unitClass;
    }

    public void setUnitClass(int unitClass) {
        this.unitClass = unitClass;
    }

    /** 通讯录按id认人：选中列表的查找、去重、删除都靠它 */
    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so the same reference is equal first, and otherwise the object
        // must be an OfficeContact with a non-null id equal to this one. A null id makes an entry
        // equal only to itself; two distinct entries that both have null ids are not equal. For
        // example, two entries with id 7 are equal.
        return o == this || o instanceof OfficeContact && id != null && id.equals(((OfficeContact) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which is consistent with equals. Changing id after inserting the
        // entry into a HashSet or HashMap leaves it under the old hash, so lookups miss it; set
        // the id before inserting.
        return id == null ? 0 : id.hashCode();
    }
}
