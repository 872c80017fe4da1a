// Replacement of the maker's library (bigapple utils), written from the app's calls: UUIDUtils.createId().
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * 32位小写十六进制的随机id（UUID去掉横线）。
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
