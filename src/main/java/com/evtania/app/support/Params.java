/*
 * Carries every setting needed to open, create or upload one document, and moves it between
 * components in two encodings: a DataOutputStream format through write and read, and an Android
 * Parcel through writeToParcel and CREATOR. Both encodings put the fields in one fixed order, and
 * the reading side must consume them in that same order. Adding a field therefore means changing
 * write, read, writeToParcel and createFromParcel together. Enums travel as their name() strings
 * and come back through valueOf, so renaming a constant breaks data already written. An optional
 * FTPUploadingConfig switches uploading to FTP and changes what buildUploadAddress returns.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 文档参数：打开、新建、上传一个文档所需的全部信息，在SDK的各个服务之间传递
 */
public class Params implements Parcelable {

    /** 文档来源 */
    public enum SourceType {
        /**
         * Set through the constructor; both encodings store it by name, so a null source type
         * survives a round trip as null.
         */
        LOCAL, REMOTE, NEW
    }

    /** Office 版本：兼容格式（doc/xls/ppt）或最新格式（docx/xlsx/pptx） */
    public enum OfficeVersion {
        /**
         * toOfficeVersion derives this from a file type; the officeVersion field starts at LATEST
         * rather than null.
         */
        COMPATIBLE, LATEST
    }

    /** 文档格式 */
    public enum OfficeFileType {
        /**
         * Each constant carries its file extension; only WORD, EXCEL and POWER_POINT count as the
         * older compatible formats.
         */
        WORD("doc"), WORD_X("docx"), EXCEL("xls"), EXCEL_X("xlsx"),
        POWER_POINT("ppt"), POWER_POINT_X("pptx"), PDF("pdf");

        private final String extension;

        OfficeFileType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public OfficeVersion toOfficeVersion() {
            // For example WORD gives COMPATIBLE while WORD_X and PDF give LATEST, because only
            // these three constants are matched.
            return this == WORD || this == EXCEL || this == POWER_POINT
                    ? OfficeVersion.COMPATIBLE : OfficeVersion.LATEST;
        }
    }

    /** 图片格式 */
    public enum ImageFileType {
        /**
         * Each constant only holds its lowercase extension, returned by getType; nothing in this
         * class reads these values.
         */
        JPG("jpg"), JPEG("jpeg"), PNG("png"), BMP("bmp"), GIF("gif"), TIF("tif");

        private final String type;

        ImageFileType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private SourceType sourceType;
    private int docType;
    private String fileType;
    private String createType;
    private OfficeFileType rawFileType;
    /**
     * Starts at LATEST, unlike the other enum fields, which start null.
     */
    private OfficeVersion officeVersion = OfficeVersion.LATEST;
    private String documentTitle;
    private String documentRemoteAddress;
    private String documentUploadAddress;
    private String documentLocalAddress;
    private String uniqueIdentifier;
    private String docMode;
    private String reviseUser;
    private boolean enterReviseMode;
    private boolean showReviewPanel;
    private boolean alertOnUploadFailed;
    private int inkColor;
    private float inkWidth;
    private boolean usePenMode;
    private boolean deleteFileAfterUploadComplete;
    /**
     * The three broadcast fields are int flags: the matching getters treat only the value 1 as on,
     * so 2 or -1 behave like 0.
     */
    private int broadcastOnUploadBegins;
    private int broadcastOnUploadFailed;
    private int broadcastOnUploadComplete;
    /**
     * Starts at 3 and is stored and serialized exactly as given; this class puts no bounds on it.
     */
    private int documentUploadFailedRetryTimes = 3;
    private boolean uploadToDominoServer;
    private String presentActivityOnClickUploadNotification;
    private FTPUploadingConfig ftpUploadingConfig;

    public Params(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public OfficeFileType getRawFileType() {
        return rawFileType;
    }

    public void setRawFileType(OfficeFileType rawFileType) {
        this.rawFileType = rawFileType;
    }

    public OfficeVersion getOfficeVersion() {
        return officeVersion;
    }

    public void setOfficeVersion(OfficeVersion officeVersion) {
        this.officeVersion = officeVersion;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public String getDocumentRemoteAddress() {
        return documentRemoteAddress;
    }

    public void setDocumentRemoteAddress(String documentRemoteAddress) {
        this.documentRemoteAddress = documentRemoteAddress;
    }

    public String getDocumentUploadAddress() {
        return documentUploadAddress;
    }

    public void setDocumentUploadAddress(String documentUploadAddress) {
        this.documentUploadAddress = documentUploadAddress;
    }

    public String getDocumentLocalAddress() {
        return documentLocalAddress;
    }

    public void setDocumentLocalAddress(String documentLocalAddress) {
        this.documentLocalAddress = documentLocalAddress;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getDocMode() {
        return docMode;
    }

    public void setDocMode(String docMode) {
        this.docMode = docMode;
    }

    public String getReviseUser() {
        return reviseUser;
    }

    public void setReviseUser(String reviseUser) {
        this.reviseUser = reviseUser;
    }

    public boolean isEnterReviseMode() {
        return enterReviseMode;
    }

    public void setEnterReviseMode(boolean enterReviseMode) {
        this.enterReviseMode = enterReviseMode;
    }

    public boolean isShowReviewPanel() {
        return showReviewPanel;
    }

    public void setShowReviewPanel(boolean showReviewPanel) {
        this.showReviewPanel = showReviewPanel;
    }

    public boolean isAlertOnUploadFailed() {
        return alertOnUploadFailed;
    }

    public void setAlertOnUploadFailed(boolean alertOnUploadFailed) {
        this.alertOnUploadFailed = alertOnUploadFailed;
    }

    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(int inkColor) {
        this.inkColor = inkColor;
    }

    public float getInkWidth() {
        return inkWidth;
    }

    public void setInkWidth(float inkWidth) {
        this.inkWidth = inkWidth;
    }

    public boolean isUsePenMode() {
        return usePenMode;
    }

    public void setUsePenMode(boolean usePenMode) {
        this.usePenMode = usePenMode;
    }

    public boolean isDeleteFileAfterUploadComplete() {
        return deleteFileAfterUploadComplete;
    }

    public void setDeleteFileAfterUploadComplete(boolean deleteFileAfterUploadComplete) {
        this.deleteFileAfterUploadComplete = deleteFileAfterUploadComplete;
    }

    /** 上传开始时是否发送广播（1 发送） */
    public void sendBroadcastOnUploadBegins(int flag) {
        this.broadcastOnUploadBegins = flag;
    }

    /** 上传失败时是否发送广播（1 发送） */
    public void sendBroadcastOnUploadFailed(int flag) {
        this.broadcastOnUploadFailed = flag;
    }

    /** 上传完成时是否发送广播（1 发送） */
    public void sendBroadcastOnUploadComplete(int flag) {
        this.broadcastOnUploadComplete = flag;
    }

    public boolean isBroadcastOnUploadBegins() {
        // Compares with 1 exactly, so any other stored value, including other nonzero ones, reads
        // as false.
        return broadcastOnUploadBegins == 1;
    }

    public boolean isBroadcastOnUploadFailed() {
        return broadcastOnUploadFailed == 1;
    }

    public boolean isBroadcastOnUploadComplete() {
        return broadcastOnUploadComplete == 1;
    }

    public int getDocumentUploadFailedRetryTimes() {
        return documentUploadFailedRetryTimes;
    }

    public void setDocumentUploadFailedRetryTimes(int times) {
        this.documentUploadFailedRetryTimes = times;
    }

    public boolean isUploadToDominoServer() {
        return uploadToDominoServer;
    }

    public void setUploadToDominoServer(boolean uploadToDominoServer) {
        this.uploadToDominoServer = uploadToDominoServer;
    }

    public String getPresentActivityOnClickUploadNotification() {
        return presentActivityOnClickUploadNotification;
    }

    public void setPresentActivityOnClickUploadNotification(String activityClassName) {
        this.presentActivityOnClickUploadNotification = activityClassName;
    }

    public FTPUploadingConfig getFtpUploadingConfig() {
        return ftpUploadingConfig;
    }

    public void setFtpUploadingConfig(FTPUploadingConfig ftpUploadingConfig) {
        this.ftpUploadingConfig = ftpUploadingConfig;
    }

    /**
     * Only the presence of an FTP config decides this; uploadToDominoServer plays no part.
     */
    public boolean isUploadToFTPServer() {
        return ftpUploadingConfig != null;
    }

    /**
     * 上传地址：FTP上传时为 ftp://服务器:端口/目录，否则为HTTP上传地址
     */
    public String buildUploadAddress() {
        if (isUploadToFTPServer()) {
            String folder = ftpUploadingConfig.getServerFolder();
            if (folder == null) {
                folder = "/";
            } else if (!folder.startsWith("/")) {
                folder = "/" + folder;
            }
            // No trailing slash is added, and the login and password are not put into the address.
            return "ftp://" + ftpUploadingConfig.getServerAddress() + ":" + ftpUploadingConfig.getServerPort() + folder;
        }
        // Without an FTP config this returns the HTTP upload address as stored, which may be null.
        return documentUploadAddress;
    }

    // 序列化 ////////////////////////////////////////////////////////////////////////////////////

    static void writeString(DataOutputStream os, String value) throws IOException {
        // A presence flag goes before each string so readString can tell null apart from text;
        // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
        os.writeBoolean(value != null);
        if (value != null) {
            os.writeUTF(value);
        }
    }

    /**
     * Reads the flag first and the UTF text only when the flag is true, matching writeString.
     */
    static String readString(DataInputStream is) throws IOException {
        return is.readBoolean() ? is.readUTF() : null;
    }

    /**
     * Turns an enum into its constant name, or null, so enums can pass through writeString and
     * Parcel.writeString.
     */
    private static String name(Enum<?> e) {
        return e != null ? e.name() : null;
    }

    /**
     * The order of these calls is the format: read consumes exactly this sequence, so reordering
     * or inserting a field in one method and not the other shifts every later value. Booleans,
     * ints and the float are written raw; strings and enum names go through writeString.
     */
    public void write(DataOutputStream os) throws IOException {
        writeString(os, name(sourceType));
        os.writeInt(docType);
        writeString(os, fileType);
        writeString(os, createType);
        writeString(os, name(rawFileType));
        writeString(os, name(officeVersion));
        writeString(os, documentTitle);
        writeString(os, documentRemoteAddress);
        writeString(os, documentUploadAddress);
        writeString(os, documentLocalAddress);
        writeString(os, uniqueIdentifier);
        writeString(os, docMode);
        writeString(os, reviseUser);
        os.writeBoolean(enterReviseMode);
        os.writeBoolean(showReviewPanel);
        os.writeBoolean(alertOnUploadFailed);
        os.writeInt(inkColor);
        os.writeFloat(inkWidth);
        os.writeBoolean(usePenMode);
        os.writeBoolean(deleteFileAfterUploadComplete);
        os.writeInt(broadcastOnUploadBegins);
        os.writeInt(broadcastOnUploadFailed);
        os.writeInt(broadcastOnUploadComplete);
        os.writeInt(documentUploadFailedRetryTimes);
        os.writeBoolean(uploadToDominoServer);
        writeString(os, presentActivityOnClickUploadNotification);
        // A presence flag, then address, port, login, password and folder in constructor order,
        // followed by the permissions, matching what read expects.
        os.writeBoolean(ftpUploadingConfig != null);
        if (ftpUploadingConfig != null) {
            writeString(os, ftpUploadingConfig.getServerAddress());
            os.writeInt(ftpUploadingConfig.getServerPort());
            writeString(os, ftpUploadingConfig.getLogin());
            writeString(os, ftpUploadingConfig.getPassword());
            writeString(os, ftpUploadingConfig.getServerFolder());
            writeString(os, ftpUploadingConfig.getCreatedDirectoriesPermissions());
        }
    }

    /**
     * Rebuilds a Params by consuming the stream in the order write produced it. An unknown enum
     * name makes valueOf throw IllegalArgumentException, and a stream that ends early throws
     * EOFException.
     */
    public static Params read(DataInputStream is) throws IOException {
        String source = readString(is);
        // The source type is read first because the constructor needs it.
        Params p = new Params(source != null ? SourceType.valueOf(source) : null);
        p.docType = is.readInt();
        p.fileType = readString(is);
        p.createType = readString(is);
        String raw = readString(is);
        p.rawFileType = raw != null ? OfficeFileType.valueOf(raw) : null;
        String version = readString(is);
        // A version written as null stays null here rather than returning to the LATEST default.
        p.officeVersion = version != null ? OfficeVersion.valueOf(version) : null;
        p.documentTitle = readString(is);
        p.documentRemoteAddress = readString(is);
        p.documentUploadAddress = readString(is);
        p.documentLocalAddress = readString(is);
        p.uniqueIdentifier = readString(is);
        p.docMode = readString(is);
        p.reviseUser = readString(is);
        p.enterReviseMode = is.readBoolean();
        p.showReviewPanel = is.readBoolean();
        p.alertOnUploadFailed = is.readBoolean();
        p.inkColor = is.readInt();
        p.inkWidth = is.readFloat();
        p.usePenMode = is.readBoolean();
        p.deleteFileAfterUploadComplete = is.readBoolean();
        p.broadcastOnUploadBegins = is.readInt();
        p.broadcastOnUploadFailed = is.readInt();
        p.broadcastOnUploadComplete = is.readInt();
        p.documentUploadFailedRetryTimes = is.readInt();
        p.uploadToDominoServer = is.readBoolean();
        p.presentActivityOnClickUploadNotification = readString(is);
        if (is.readBoolean()) {
            // Java evaluates arguments left to right, so address, port, login, password and folder
            // are read in the order write produced them; a null folder falls back to "/" in the
            // constructor.
            FTPUploadingConfig config = new FTPUploadingConfig(readString(is), is.readInt(),
                    readString(is), readString(is), readString(is));
            // The permissions come last and replace the constructor's "755" default, even with
            // null if null was written.
            config.setCreatedDirectoriesPermissions(readString(is));
            p.ftpUploadingConfig = config;
        }
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name(sourceType));
        dest.writeInt(docType);
        dest.writeString(fileType);
        dest.writeString(createType);
        dest.writeString(name(rawFileType));
        dest.writeString(name(officeVersion));
        dest.writeString(documentTitle);
        dest.writeString(documentRemoteAddress);
        dest.writeString(documentUploadAddress);
        dest.writeString(documentLocalAddress);
        dest.writeString(uniqueIdentifier);
        dest.writeString(docMode);
        dest.writeString(reviseUser);
        // Booleans become 1 or 0; the reader treats only 1 as true.
        dest.writeInt(enterReviseMode ? 1 : 0);
        dest.writeInt(showReviewPanel ? 1 : 0);
        dest.writeInt(alertOnUploadFailed ? 1 : 0);
        dest.writeInt(inkColor);
        dest.writeFloat(inkWidth);
        dest.writeInt(usePenMode ? 1 : 0);
        dest.writeInt(deleteFileAfterUploadComplete ? 1 : 0);
        dest.writeInt(broadcastOnUploadBegins);
        dest.writeInt(broadcastOnUploadFailed);
        dest.writeInt(broadcastOnUploadComplete);
        dest.writeInt(documentUploadFailedRetryTimes);
        dest.writeInt(uploadToDominoServer ? 1 : 0);
        dest.writeString(presentActivityOnClickUploadNotification);
        // The FTP config goes as one Serializable value rather than field by field, so
        // FTPUploadingConfig must stay Serializable; null is allowed and reads back as null.
        dest.writeSerializable(ftpUploadingConfig);
    }

    /**
     * Mirrors writeToParcel step for step; each boolean is rebuilt as true only when its int is
     * exactly 1.
     */
    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            String source = in.readString();
            // An unknown enum name throws IllegalArgumentException from valueOf, as in read.
            Params p = new Params(source != null ? SourceType.valueOf(source) : null);
            p.docType = in.readInt();
            p.fileType = in.readString();
            p.createType = in.readString();
            String raw = in.readString();
            p.rawFileType = raw != null ? OfficeFileType.valueOf(raw) : null;
            String version = in.readString();
            p.officeVersion = version != null ? OfficeVersion.valueOf(version) : null;
            p.documentTitle = in.readString();
            p.documentRemoteAddress = in.readString();
            p.documentUploadAddress = in.readString();
            p.documentLocalAddress = in.readString();
            p.uniqueIdentifier = in.readString();
            p.docMode = in.readString();
            p.reviseUser = in.readString();
            p.enterReviseMode = in.readInt() == 1;
            p.showReviewPanel = in.readInt() == 1;
            p.alertOnUploadFailed = in.readInt() == 1;
            p.inkColor = in.readInt();
            p.inkWidth = in.readFloat();
            p.usePenMode = in.readInt() == 1;
            p.deleteFileAfterUploadComplete = in.readInt() == 1;
            p.broadcastOnUploadBegins = in.readInt();
            p.broadcastOnUploadFailed = in.readInt();
            p.broadcastOnUploadComplete = in.readInt();
            p.documentUploadFailedRetryTimes = in.readInt();
            p.uploadToDominoServer = in.readInt() == 1;
            p.presentActivityOnClickUploadNotification = in.readString();
            // The cast expects the value writeToParcel wrote; a null written there comes back as
            // null.
            p.ftpUploadingConfig = (FTPUploadingConfig) in.readSerializable();
            return p;
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
