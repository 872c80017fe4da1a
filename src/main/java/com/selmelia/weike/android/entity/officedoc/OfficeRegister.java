/*
 * Holds the choice lists for registering an official document (flows, handling types and save
 * periods) along with the id of the default flow. The three list getters never return null. When a
 * list was never set, or was set to null, each call returns a new empty ArrayList that is not
 * stored, so adding to that list changes nothing here.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfficeRegister implements Serializable {
    /**
     * 流程列表
     */
    private List<StepType> flowList;

    /**
     * 默认流程
     */
    private String defaultId;

    /**
     * 处理类型
     */
    private List<StepType> recordTypes;

    /**
     * 保存期限
     */
    private List<StepType> savePeriods;

    /**
     * May be null. Nothing checks that it matches an entry in flowList.
     */
    public String getDefaultId() {
        return defaultId;
    }

    public void setDefaultId(String defaultId) {
        this.defaultId = defaultId;
    }

    public List<StepType> getFlowList() {
        return null != flowList ? flowList : new ArrayList<StepType>();
    }

    public void setFlowList(List<StepType> flowList) {
        this.flowList = flowList;
    }

    public List<StepType> getRecordTypes() {
        return null != recordTypes ? recordTypes : new ArrayList<StepType>();
    }

    public void setRecordTypes(List<StepType> recordTypes) {
        this.recordTypes = recordTypes;
    }

    public List<StepType> getSavePeriods() {
        return null != savePeriods ? savePeriods : new ArrayList<StepType>();
    }

    public void setSavePeriods(List<StepType> savePeriods) {
        this.savePeriods = savePeriods;
    }
}
