/*
 * Static holders for screen width, height, density dpi and density, starting at zero.
 */
package com.selmelia.weike.android.util;

/**
 * 获取设备的像素
 * 
 * @see LocalPxUtils
 */
public abstract class LocalPxUtils
{
    public static int width = 0;

    public static int height = 0;

    public static int destinyDpi = 0;

    public static float destiny;
}
