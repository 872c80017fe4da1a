/*
 * Copies an array into a new mutable ArrayList, or returns an empty list for null.
 */
package com.selmelia.weike.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数组工具
 */
public class ArrayUtils {

    public static <T> List<T> toListT(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
