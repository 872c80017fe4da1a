package com.evtania.app.uploadservice.ftp;

/**
 * Unix 文件权限，如 "755"，上传到 FTP 服务器后用 SITE CHMOD 设置。
 */
public class UnixPermissions {

    private final String octal;

    /**
     * @param octal 三位八进制权限，如 "644"
     */
    public UnixPermissions(String octal) {
        if (octal == null || !octal.matches("[0-7]{3}")) {
            throw new IllegalArgumentException("无效的权限: " + octal);
        }
        this.octal = octal;
    }

    @Override
    public String toString() {
        return octal;
    }
}
