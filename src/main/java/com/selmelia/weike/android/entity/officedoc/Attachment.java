/*
 * Describes an attachment by name and extension, download path, size, existence and edit flags,
 * and ids, and works out where the file is stored locally. getLocalPath appends the name from
 * getLocalFileName to the download directory from FileUtils. Both methods take the file name and
 * extension as parameters and ignore the fileName and extName fields, so callers decide which
 * values to pass.
 */
package com.selmelia.weike.android.entity.officedoc;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.util.FileUtils;

import java.io.Serializable;

public class Attachment implements Serializable {

    /**
     * Fixed serialization version, so that Step, which holds an Attachment, can be serialized
     * consistently.
     */
    private static final long serialVersionUID = 1L;

    private String extName;

    private String fileName;

    private String downloadPath;

    /**
     * Plain stored flag set by callers; nothing here checks whether the file is actually on disk.
     */
    private boolean fileExist;

    /**
     * Stays 0 until set; no unit conversion happens in this class.
     */
    private long fileSize;

    private boolean editEnable;

    private String editPath;

    private String readExtName;

    private String errorMsg;

    private String objectId;

    private String id;

    /**
     * 附件保存到本地时的文件名：附件ID_文件名.扩展名
     */
    public String getLocalFileName(String fileName, String extName) {
        StringBuilder sb = new StringBuilder();
        // The id prefix and underscore are added only when id is non-null and non-empty; without
        // them, attachments with the same name map to the same local file.
        if (id != null && id.length() > 0) {
            sb.append(id).append("_");
        }
        // A null file name adds nothing, rather than adding the text null.
        sb.append(fileName == null ? "" : fileName);
        // For example, id 42, file name report and extension pdf give 42_report.pdf; a null or
        // empty extension gives 42_report; if all three are null or empty, the result is an empty
        // string.
        if (extName != null && extName.length() > 0) {
            sb.append(".").append(extName);
        }
        return sb.toString();
    }

    /**
     * 附件在本地的完整路径（下载目录 + 本地文件名）；取不到应用时返回空串
     */
    public String getLocalPath(String fileName, String extName) {
        // Returns an empty string rather than a path when no application object is available, so
        // callers must treat an empty result as having no location.
        if (AppApplication.getApplication() == null) {
            return "";
        }
        // Plain concatenation with no separator added, so if the directory string does not end in
        // one, the file name is joined directly onto it.
        return FileUtils.getDownloadAttachmentDir(AppApplication.getApplication()) + getLocalFileName(fileName, extName);
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isFileExist() {
        return fileExist;
    }

    public void setFileExist(boolean fileExist) {
        this.fileExist = fileExist;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isEditEnable() {
        return editEnable;
    }

    public void setEditEnable(boolean editEnable) {
        this.editEnable = editEnable;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public String getReadExtName() {
        return readExtName;
    }

    public void setReadExtName(String readExtName) {
        this.readExtName = readExtName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
