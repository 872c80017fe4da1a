/*
 * Returns the display name of the ROM family detected by OSUtils.
 */
package com.selmelia.weike.android.util;

/**
 * 当前ROM名称
 */
public class Rom {

    public static String getName() {
        return OSUtils.getRomType().getName();
    }
}
