// Replacement of the maker's library (wpcf socket client), written from the app's calls: WpcfException.
package com.selmelia.base.wpcf;

/**
 * 连接或登录聊天服务器失败。
 */
public class WpcfException extends Exception {

    private static final long serialVersionUID = 1L;

    public WpcfException(String message) {
        super(message);
    }

    public WpcfException(String message, Throwable cause) {
        super(message, cause);
    }
}
