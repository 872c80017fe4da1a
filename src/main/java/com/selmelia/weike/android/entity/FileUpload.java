/*
 * Pairs a file path with an int type code in a mutable holder. The no-argument constructor leaves
 * path null and type 0.
 */
package com.selmelia.weike.android.entity;

public class FileUpload {

    private int type;

    private String path;

    public FileUpload() {
    }

    /**
     * @param type 1 图片，2 语音，3 视频
     */
    public FileUpload(String path, int type) {
        // The constructor takes path first and type second, the reverse of the field order, so
        // positional calls must keep that order.
        this.path = path;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
