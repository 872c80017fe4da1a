// Replacement of the maker's library (wpcf socket client), written from the app's calls: EntryServerException.
package com.selmelia.base.wpcf.exception;

/**
 * 找不到聊天服务器（地址缺失或无效）。
 */
public class EntryServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntryServerException(String message) {
        super(message);
    }

    public EntryServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
