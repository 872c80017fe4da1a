// Replacement of the maker's library (wpcf socket client), written from the app's calls: EntryServerConnectionException.
package com.selmelia.base.wpcf.exception;

/**
 * 在超时时间内连不上聊天服务器。
 */
public class EntryServerConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntryServerConnectionException(String message) {
        super(message);
    }

    public EntryServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
