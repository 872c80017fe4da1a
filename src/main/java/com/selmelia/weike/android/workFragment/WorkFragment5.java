/*
 * Overrides six WorkDocListFragment hooks with fixed values for one tab: tab index 4, module "6",
 * pending type "9", handled type "10" and count type TYPE_CIRCULATION. It stores nothing.
 */
package com.selmelia.weike.android.workFragment;

/**
 * 收文传阅
 */
public class WorkFragment5 extends WorkDocListFragment {

    @Override
    protected String getTitle() {
        return "收文传阅";
    }

    @Override
    protected int getTabIndex() {
        return 4;
    }

    @Override
    protected String getOfficedocModule() {
        return "6";
    }

    @Override
    protected String getPendingType() {
        return "9";
    }

    @Override
    protected String getHandledType() {
        return "10";
    }

    @Override
    protected int getNumType() {
        return OfficeDocDoHvaeNumber.TYPE_CIRCULATION;
    }
}
