/*
 * Overrides six WorkDocListFragment hooks with constants for one tab: tab index 0, module "3",
 * pending type "3", handled type "6" and count type TYPE_SUPERVISE. It holds no state and has no
 * logic.
 */
package com.selmelia.weike.android.workFragment;

/**
 * 收文督办
 */
public class WorkFragment1 extends WorkDocListFragment {

    @Override
    protected String getTitle() {
        return "收文督办";
    }

    @Override
    protected int getTabIndex() {
        return 0;
    }

    @Override
    protected String getOfficedocModule() {
        return "3";
    }

    @Override
    protected String getPendingType() {
        return "3";
    }

    @Override
    protected String getHandledType() {
        return "6";
    }

    @Override
    protected int getNumType() {
        return OfficeDocDoHvaeNumber.TYPE_SUPERVISE;
    }
}
