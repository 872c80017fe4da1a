/*
 * Maps the two top-level push codes "W05" and "W04" to RECEIVE and SEND, each with a display name.
 * Both constants hand a second-level code on to OfficeDocPushEnum to be resolved.
 */
package com.selmelia.weike.android.enums;

/**
 * 推送类型为收文发文时OfficeCodeEnum的枚举类
 */

public enum OfficeCodeEnum {
    
    RECEIVE{
        @Override
        public String getValue() {
            return "W05";
        }

        @Override
        public String getDescribe() {
            return RECEIVE_NAME;
        }

        // Delegates straight to OfficeDocPushEnum.getOfficeDocPushEnum, so the result depends only
        // on sonTypeCode and not on which constant it is called on. An unlisted code yields
        // CUSTOM.
        @Override
        public OfficeDocPushEnum getOfficeDocPushEnum(String sonTypeCode) {
            return OfficeDocPushEnum.getOfficeDocPushEnum(sonTypeCode);

        }
    },

    SEND{
        @Override
        public String getValue() {
            return "W04";
        }

        @Override
        public String getDescribe() {
            return SEND_NAME;
        }

        @Override
        public OfficeDocPushEnum getOfficeDocPushEnum(String sonTypeCode) {
            return OfficeDocPushEnum.getOfficeDocPushEnum(sonTypeCode);
        }
    };


    public abstract String getValue();

    public abstract String getDescribe();
    
    public abstract OfficeDocPushEnum getOfficeDocPushEnum(String sonTypeCode);

    /**
     * 根据value获取元素
     * 
     * @param value
     * @return OfficeCodeEnum
     */
    public static OfficeCodeEnum getOfficeCodeEnum(String value) {
        // Unlisted codes return null, so callers must check the result before calling methods on
        // it. A null argument throws NullPointerException, because a switch on a String
        // dereferences it.
        switch(value){
            case "W04":
                return SEND;

            case "W05":
                return RECEIVE;

            default:
                return null;
        }
    }

    private static final String RECEIVE_NAME = "收文";

    private static final String SEND_NAME = "发文";

}
