/*
 * Overrides six WorkDocListFragment hooks with fixed values for one tab: tab index 2, module "4",
 * pending type "0", handled type "1" and count type TYPE_SIGN. It keeps no state.
 */
package com.selmelia.weike.android.workFragment;

/**
 * 收文签收
 */
public class WorkFragment3 extends WorkDocListFragment {

    @Override
    protected String getTitle() {
        return "收文签收";
    }

    @Override
    protected int getTabIndex() {
        return 2;
    }

    @Override
    protected String getOfficedocModule() {
        return "4";
    }

    @Override
    protected String getPendingType() {
        return "0";
    }

    @Override
    protected String getHandledType() {
        return "1";
    }

    @Override
    protected int getNumType() {
        return OfficeDocDoHvaeNumber.TYPE_SIGN;
    }
}
