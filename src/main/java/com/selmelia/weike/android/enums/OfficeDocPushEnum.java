/*
 * Resolves second-level document push codes such as "W0401" to constants that carry a display
 * name, a list screen class and a detail screen class, with CUSTOM as the fallback. The static
 * helpers convert push codes to and from two separate string numberings: getOfficeDocType and
 * getDocEnum use "0", "1", "2", "3", "7" and "9", while getOfficeDocModule uses "1" to "6". For
 * each of the six listed codes, getDocEnum(getOfficeDocType(code)) returns the same constant as
 * getOfficeDocPushEnum(code); for example, "W0503" gives "0" and then OFFICE_DOC_SIGN.
 */
package com.selmelia.weike.android.enums;

import com.selmelia.weike.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.weike.android.workFragment.WorkDispatchActivity;
import com.selmelia.weike.android.workFragment.WorkMainActivity;

/**
 * 收发文模块二级推送code枚举类
 */

public enum OfficeDocPushEnum {
    
    OFFICE_DOC_SEND{
        @Override
        public String getValue() {
            return "W0401";
        }

        @Override
        public String getDescribe() {
            return DOC_SEND_NAME;
        }

        // Only this constant returns WorkDispatchActivity; the five other listed constants return
        // WorkMainActivity. Every listed constant uses OfficeDocDetailActivity as its detail
        // class.
        @Override
        public Class getListClassName() {
            return WorkDispatchActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    OFFICE_DOC_SUPERVISE{
        @Override
        public String getValue() {
            return "W0501";
        }

        @Override
        public String getDescribe() {
            return DOC_SUPERVISE_NAME;
        }

        @Override
        public Class getListClassName() {
            return WorkMainActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    OFFICE_DOC_READ{
        @Override
        public String getValue() {
            return "W0502";
        }

        @Override
        public String getDescribe() {
            return DOC_READ_NAME;
        }

        @Override
        public Class getListClassName() {
            return WorkMainActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    OFFICE_DOC_SIGN{
        @Override
        public String getValue() {
            return "W0503";
        }

        @Override
        public String getDescribe() {
            return DOC_SIGN_NAME;
        }

        @Override
        public Class getListClassName() {
            return WorkMainActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    OFFICE_DOC_FORWARD{
        @Override
        public String getValue() {
            return "W0504";
        }

        @Override
        public String getDescribe() {
            return DOC_FORWARD_NAME;
        }

        @Override
        public Class getListClassName() {
            return WorkMainActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },

    OFFICE_DOC_CIRCULATION{
        @Override
        public String getValue() {
            return "W0505";
        }

        @Override
        public String getDescribe() {
            return DOC_CIRCULATION_NAME;
        }

        @Override
        public Class getListClassName() {
            return WorkMainActivity.class;
        }

        @Override
        public Class getClassName() {
            return OfficeDocDetailActivity.class;
        }
    },
    
    /**
     * This is the fallback for any unrecognized code. Its "-1" value is not among the codes
     * getOfficeDocPushEnum matches, so passing it back in also yields CUSTOM.
     */
    CUSTOM{
        @Override
        public String getValue() {
            return "-1";
        }

        @Override
        public String getDescribe() {
            return CUSTOM_NAME;
        }

        // Both class getters return null here, so code that opens a screen from these values has
        // to handle CUSTOM separately.
        @Override
        public Class getListClassName() {
            return null;
        }

        @Override
        public Class getClassName() {
            return null;
        }
    };


    public abstract String getValue();

    public abstract String getDescribe();

    public abstract Class getListClassName();
    
    public abstract Class getClassName();

    /**
     * 根据value获取元素
     * 
     * @param value
     * @return OfficeDocPushEnum
     */
    public static OfficeDocPushEnum getOfficeDocPushEnum(String value) {
        // Any unmatched string, including "" or the top-level codes "W04" and "W05", returns
        // CUSTOM rather than null. A null argument throws NullPointerException from the String
        // switch.
        switch(value){
            case "W0401":
                return OFFICE_DOC_SEND;
            case "W0501":
                return OFFICE_DOC_SUPERVISE;
            case "W0502":
                return OFFICE_DOC_READ;
            case "W0503":
                return OFFICE_DOC_SIGN;
            case "W0504":
                return OFFICE_DOC_FORWARD;
            case "W0505":
                return OFFICE_DOC_CIRCULATION;

            default:
                return CUSTOM;
        }
    }

    /**
     * Maps a type string to a small integer: "0" gives 2, "1" gives 0, "2" gives 1, "3" gives 0,
     * "7" gives 3, "9" gives 4, and anything else gives -1. Because "1" and "3" both give 0, the
     * result cannot be traced back to a single type.
     */
    public static int getNum(String type){
        int num = -1;
        switch(type){
            case "0":
                num=2;
                break;

            case "1":
                num=0;
                break;

            case "2":
                num=1;
                break;

            case "3":
                num=0;
                break;

            case "7":
                num=3;
                break;

            case "9":
                num=4;
                break;

            default:
                break;
        }
        return num;
    }

    /**
     * Uses the same type keys as getNum and is the inverse of getOfficeDocType. The initial null
     * is always overwritten, since default assigns CUSTOM, so the method never returns null for
     * non-null input.
     */
    public static OfficeDocPushEnum getDocEnum(String type){
        OfficeDocPushEnum docEnum = null;
        switch(type){
            case "0":
                docEnum=OFFICE_DOC_SIGN;
                break;

            case "1":
                docEnum=OFFICE_DOC_SEND;
                break;

            case "2":
                docEnum=OFFICE_DOC_READ;
                break;

            case "3":
                docEnum=OFFICE_DOC_SUPERVISE;
                break;

            case "7":
                docEnum=OFFICE_DOC_FORWARD;
                break;

            case "9":
                docEnum=OFFICE_DOC_CIRCULATION;
                break;

            default:
                docEnum=CUSTOM;
                break;
        }
        return docEnum;
    }

    /**
     * Numbers the six push codes 1 to 6 in a different order from getOfficeDocType. For example,
     * "W0503" gives "4" here but "0" there, so the two results are not interchangeable. An
     * unlisted code leaves the empty-string default.
     */
    public static String getOfficeDocModule(String moduleCode ) {
        String type= "";
        switch (moduleCode) {

            case "W0401":
                type="1";
                break;

            case "W0501":
                type="3";
                break;

            case "W0502":
                type="2";
                break;

            case "W0503":
                type="4";
                break;

            case "W0504":
                type="5";
                break;

            case "W0505":
                type="6";
                break;

        }
        return type;
    }
    
    /**
     * Produces the type keys that getNum and getDocEnum consume; for example, "W0504" gives "7",
     * which getNum maps to 3. Unlisted codes return "", which those two methods treat as unknown,
     * giving -1 and CUSTOM respectively.
     */
    public static String getOfficeDocType(String moduleCode ) {
        String type="";
        switch (moduleCode) {

	        case "W0401":
	                type="1";
	                break;
	
	        case "W0501":
	                type="3";
	                break;
	
	        case "W0502":
	                type="2";
	                break;
	
	        case "W0503":
	                type="0";
	                break;
	
	        case "W0504":
	                type="7";
	                break;
	
	        case "W0505":
	                type="9";
	                break;
	
	        }
	        return type;
    }

    private static final String DOC_SEND_NAME = "发文待处理";
    private static final String DOC_SUPERVISE_NAME = "收文督办";
    private static final String DOC_READ_NAME = "收文阅办";
    private static final String DOC_SIGN_NAME = "收文签收";
    private static final String DOC_FORWARD_NAME = "收文转发";
    private static final String DOC_CIRCULATION_NAME = "收文传阅";
    private static final String CUSTOM_NAME = "未知";

}
