/*
 * Null-safe emptiness check for lists: both null and an empty list give true.
 */
package net.quatenex.keel.util;

import java.util.List;

/**
 * 校验工具
 */
public class Validators {

    /**
     * 列表为null或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
