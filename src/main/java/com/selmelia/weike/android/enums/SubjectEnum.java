/*
 * Subjects with string codes and display names. get finds a constant by its code, and getNameValue
 * turns a code into a name or an empty string.
 */
package com.selmelia.weike.android.enums;

/**
 * 学科：代码与名称
 */
public enum SubjectEnum {

    YW("1", "语文"),
    SX("2", "数学"),
    YY("3", "英语"),
    WL("4", "物理"),
    HX("5", "化学"),
    SW("6", "生物"),
    ZZ("7", "政治"),
    LS("8", "历史"),
    DL("9", "地理"),
    KX("10", "科学"),
    YIY("11", "音乐"),
    MS("12", "美术"),
    TY("13", "体育"),
    XX("14", "信息技术"),
    PD("15", "品德"),
    QT("99", "其他");

    private String value;

    private String nameValue;

    private SubjectEnum(String value, String nameValue) {
        this.value = value;
        this.nameValue = nameValue;
    }

    public String getValue() {
        return value;
    }

    public String getNameValue() {
        return nameValue;
    }

    public static SubjectEnum get(String value) {
        for (SubjectEnum e : values()) {
            // Calls equals on the stored code, so a null argument matches nothing and gives null.
            // Codes jump from "15" to "99", so "16" also gives null.
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 学科代码对应的名称，未知代码返回空串
     */
    public static String getNameValue(String value) {
        SubjectEnum e = get(value);
        return e == null ? "" : e.nameValue;
    }
}
