/*
 * Serializable record of one file's id, name, path, size and int file type, with plain accessors
 * and no checks.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class MyDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Any int is accepted as the file type; no types are defined here, and an unset one reads 0.
     */
    private int fileType;

    private String fileName;

    /**
     * The size is kept as text, not a number, so sorting by it compares characters and puts 9
     * after 10.
     */
    private String fileSize;

    private String id;

    private String filePath;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
