/*
 * Overrides six WorkDocListFragment hooks with constants for one tab: tab index 3, module "5",
 * pending type "7", handled type "8" and count type TYPE_FORWARD. It holds no state or logic.
 */
package com.selmelia.weike.android.workFragment;

/**
 * 收文转发
 */
public class WorkFragment4 extends WorkDocListFragment {

    @Override
    protected String getTitle() {
        return "收文转发";
    }

    @Override
    protected int getTabIndex() {
        return 3;
    }

    @Override
    protected String getOfficedocModule() {
        return "5";
    }

    @Override
    protected String getPendingType() {
        return "7";
    }

    @Override
    protected String getHandledType() {
        return "8";
    }

    @Override
    protected int getNumType() {
        return OfficeDocDoHvaeNumber.TYPE_FORWARD;
    }
}
