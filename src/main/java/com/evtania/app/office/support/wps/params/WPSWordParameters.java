/*
 * Mutable set of options for the next Word open, read through its getters. Nothing is validated:
 * each setter stores its argument as given, and unset fields keep the Java defaults of null,
 * false, 0 and 0.0.
 */
package com.evtania.app.office.support.wps.params;

/**
 * 打开或新建 WORD 文档前准备的参数（见 DocumentsCompatAgent.withParameters），只作用于下一次打开。
 */
public class WPSWordParameters {

    // 进入WPS后的文档模式: Normal / ReadMode / ReadOnly / EditMode
    private String openInView;
    // 修订用户名
    private String username;
    // 是否进入修订模式
    private boolean revisionMode;
    // 进入修订模式时是否打开修订窗口
    private boolean showReviewPanel;
    // 文档标识符，为 null 时使用标题的 MD5
    private String uniqueIdentifier;
    // 上传失败时是否提示
    private boolean alertOnUploadFailed;
    // 手写笔颜色
    private int inkColor;
    // 手写笔粗细
    private float inkWidth;
    // 是否使用手写模式
    private boolean usePenMode;
    // 上传完毕后是否删除本地文件
    private boolean deleteLocalFile;
    /**
     * Views to hide in the WPS menu bar, as a Parcelable list of names; null unless set.
     */
    private WPSMenuBarViewHiddenList menuBarViewHiddenList;
    /**
     * Views to disable in the WPS menu bar; null unless set.
     */
    private WPSMenuBarViewDisabledList menuBarViewDisabledList;

    public String getOpenInView() {
        return openInView;
    }

    /**
     * Stored as given; nothing here checks the value against the modes listed on the field.
     */
    public void setOpenInView(String openInView) {
        this.openInView = openInView;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isRevisionMode() {
        return revisionMode;
    }

    public void setRevisionMode(boolean revisionMode) {
        this.revisionMode = revisionMode;
    }

    public boolean isShowReviewPanel() {
        return showReviewPanel;
    }

    public void setShowReviewPanel(boolean showReviewPanel) {
        this.showReviewPanel = showReviewPanel;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * A null identifier is kept as null; the MD5 fallback named on the field is not computed here.
     */
    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public boolean shouldAlertOnUploadFailed() {
        return alertOnUploadFailed;
    }

    public void setAlertOnUploadFailed(boolean alertOnUploadFailed) {
        this.alertOnUploadFailed = alertOnUploadFailed;
    }

    public int getInkColor() {
        return inkColor;
    }

    /**
     * Kept as a single int; no component packing or range check is done here.
     */
    public void setInkColor(int inkColor) {
        this.inkColor = inkColor;
    }

    public float getInkWidth() {
        return inkWidth;
    }

    /**
     * Any float is accepted, including zero or negative widths.
     */
    public void setInkWidth(float inkWidth) {
        this.inkWidth = inkWidth;
    }

    public boolean isUsePenMode() {
        return usePenMode;
    }

    public void setUsePenMode(boolean usePenMode) {
        this.usePenMode = usePenMode;
    }

    public boolean isDeleteLocalFile() {
        return deleteLocalFile;
    }

    public void setDeleteLocalFile(boolean deleteLocalFile) {
        this.deleteLocalFile = deleteLocalFile;
    }

    public WPSMenuBarViewHiddenList getMenuBarViewHiddenList() {
        return menuBarViewHiddenList;
    }

    public void setMenuBarViewHiddenList(WPSMenuBarViewHiddenList menuBarViewHiddenList) {
        this.menuBarViewHiddenList = menuBarViewHiddenList;
    }

    public WPSMenuBarViewDisabledList getMenuBarViewDisabledList() {
        return menuBarViewDisabledList;
    }

    public void setMenuBarViewDisabledList(WPSMenuBarViewDisabledList menuBarViewDisabledList) {
        this.menuBarViewDisabledList = menuBarViewDisabledList;
    }
}
