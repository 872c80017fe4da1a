/*
 * Holds the shared request codes that identify permission and system-settings results.
 */
package com.selmelia.weike.android.permission;

public class Constant {

    public static final int REQUEST_CODE_PERMISSION = 10010;
    public static final int REQUEST_SYSTEM_SETTING = 111;

}
