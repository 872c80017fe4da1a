// Replacement of the maker's library (bigapple utils), written from the app's calls: Validators.isEmpty(...).
package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 判空：null或长度/大小为0即为空（字符串不去空格）。
 */
public final class Validators {

    private Validators() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
