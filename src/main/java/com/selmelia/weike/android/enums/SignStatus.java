/*
 * Two sign states with codes 1 and 0. Any code other than 1 maps to NOT_SIGN, and toString gives
 * "已签收" only for SIGNED.
 */
package com.selmelia.weike.android.enums;

public enum SignStatus {

    SIGNED(1),
    NOT_SIGN(0);

    private int value;

    private SignStatus(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    /**
     * For example, 2 or -1 gives NOT_SIGN; this method never returns null.
     */
    public static SignStatus valueOf(int value){
        switch(value){
            case 0:
                return NOT_SIGN;
            case 1:
                return SIGNED;
            default:
                return NOT_SIGN;
        }
    }

    @Override
    public String toString(){
        String str;
        switch(value){
            case 1:
                str = "已签收";
                break;
            default:
                str = "签收";
        }
        return str;
    }

}
