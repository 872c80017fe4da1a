/*
 * Holds one document identifier for an Excel open or create; a new instance starts with null and
 * the setter stores its argument unchanged.
 */
package com.evtania.app.office.support.wps.params;

/**
 * 打开或新建 EXCEL 文档前准备的参数（见 DocumentsCompatAgent.withParameters）。
 */
public class WPSExcelParameters {

    // 文档标识符，为 null 时文档没有标识
    private String uniqueIdentifier;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }
}
