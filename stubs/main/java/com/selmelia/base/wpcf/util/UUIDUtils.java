// Replacement of the maker's library (wpcf socket client), written from the app's calls: UUIDUtils.createId().
package com.selmelia.base.wpcf.util;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * 32位小写十六进制的随机id（UUID去掉横线），即消息id的长度。
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
