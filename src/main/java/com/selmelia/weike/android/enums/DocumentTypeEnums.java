/*
 * Classifies documents by file suffix into integer types 1 to 5, with 0 for anything else. The
 * static methods then turn a type into a constant, a dotted extension or a drawable resource id.
 * getType produces the integer the other methods take, so data flows from suffix to int to
 * extension or icon.
 */
package com.selmelia.weike.android.enums;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;

public enum DocumentTypeEnums {
    UNKNOWN(0),
    DOC(1),
    XLS(2),
    PPT(3),
    PDF(4),
    TXT(5),
    ;

    private int value;

    private DocumentTypeEnums(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only the short extensions exist, so a suffix of "docx" becomes type 1 and maps back to
     * ".doc". Unknown types get UNKNOWN_EXT.
     */
    private static String DOC_EXT = ".doc";
    private static String XLS_EXT = ".xls";
    private static String PPT_EXT = ".ppt";
    private static String PDF_EXT = ".pdf";
    private static String TXT_EXT = ".txt";
    private static String UNKNOWN_EXT = "";

    /**
     * Expects the suffix without a leading dot and compares it case-insensitively. For example
     * "PDF" lowercases to "pdf" and returns 4, while ".pdf" returns 0. Input that
     * Validators.isEmpty reports as empty returns 0 before toLowerCase runs.
     */
    public static int getType(final String suffx) {
        if (Validators.isEmpty(suffx)) {
            return UNKNOWN.value;
        } else {
            String lowerCase = suffx.toLowerCase();
            if (lowerCase.equals("doc") || lowerCase.equals("docx")) {
                return DOC.value;
            } else if (lowerCase.equals("xls") || lowerCase.equals("xlsx")) {
                return XLS.value;
            } else if (lowerCase.equals("ppt") || lowerCase.equals("pptx")) {
                return PPT.value;
            } else if (lowerCase.equals("pdf")) {
                return PDF.value;
            } else if (lowerCase.equals("txt")) {
                return TXT.value;
            } else {
                return UNKNOWN.value;
            }
        }
    }

    /**
     * Unlike getType, this returns the constant itself, mapping 0 and every unlisted int to
     * UNKNOWN.
     */
    public static DocumentTypeEnums valueOf(final int i) {
        switch (i) {
            case 1:
                return DOC;
            case 2:
                return XLS;
            case 3:
                return PPT;
            case 4:
                return PDF;
            case 5:
                return TXT;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Takes the int from getType or getValue; 0 and any unlisted int give UNKNOWN_EXT.
     */
    public static String getTypeExt(final int i) {
        switch (i) {
            case 1:
                return DOC_EXT;
            case 2:
                return XLS_EXT;
            case 3:
                return PPT_EXT;
            case 4:
                return PDF_EXT;
            case 5:
                return TXT_EXT;
            default:
                return UNKNOWN_EXT;
        }
    }

    /**
     * Returns an Android drawable resource id, with icon_other for 0 and every unlisted type.
     */
    public static int getTypeImage(final int type) {
        switch (type) {
            case 1:
                return R.drawable.icon_doc;
            case 2:
                return R.drawable.icon_xls;
            case 3:
                return R.drawable.icon_ppt;
            case 4:
                return R.drawable.icon_pdf;
            case 5:
                return R.drawable.icon_txt;
            default:
                return R.drawable.icon_other;
        }
    }

    /**
     * Type 2 has no case of its own, so XLS shares the default small icon with 0 and every
     * unrecognised type.
     */
    public static int getTypeSmallImage(final int type) {
        switch (type) {
            case 1:
                return R.drawable.icon_doc_s;
            case 3:
                return R.drawable.icon_ppt_s;
            case 4:
                return R.drawable.icon_pdf_s;
            case 5:
                return R.drawable.icon_txt_s;
            default:
                return R.drawable.icon_xls_s;
        }
    }
}
