/*
 * Maps relationship codes (51, 52, 61 to 64, and 99) to constants whose toString returns a Chinese
 * label, with UNKNOWN for anything else. Lookups go by int, by numeric string, or by label through
 * getNameVal.
 */
package com.selmelia.weike.android.enums;

/**
 * @desc 父母 关系枚举类  ParentsType
 */
public enum ParentsType{
    FATHER(51),// 父亲
    MOTHER(52),// 母亲
    GRAND_FATHER(61),// 祖父
    GRAND_MOTHER(62),// 祖母
    GRAND_FATHER_W(63),// 外祖父
    GRAND_MOTHER_W(64),// 外祖母
    OTHER(99),	// 其他亲人
    
    UNKNOWN(-1);// 未知
    
    private int value;
    
    /**
     * This overloads the generated valueOf(String), which still matches constant names such as
     * "FATHER" rather than codes. Unlisted ints return UNKNOWN, never null.
     */
    public static ParentsType valueOf(int sex) {
    	switch(sex) {
    		case 51 :return FATHER;
    		case 52 :return MOTHER;
    		case 61 :return GRAND_FATHER;
    		case 62 :return GRAND_MOTHER;
    		case 63 :return GRAND_FATHER_W;
    		case 64 :return GRAND_MOTHER_W;
    		case 99 :return OTHER;
    	}
    	
    	return UNKNOWN;
    }
    
    public static ParentsType valueOfStr(String sex) {
    	// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
    	// only numeric strings reach the code lookup.
    	return valueOf(Integer.parseInt(sex));
    }

    private ParentsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    /**
     * Compares against the toString labels, not the enum names. So "父亲" finds FATHER, "FATHER"
     * returns null, and "未知" finds UNKNOWN.
     */
    public static ParentsType getNameVal(String name) {
    	ParentsType[] ts = ParentsType.values();
        for(ParentsType t: ts){
            if(t.getDescription().equals(name)){
                return t;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        // Switches on the stored code, not on the constant, so a new constant also needs a case
        // here to avoid showing the default label.
        switch (value) {
            case 51:
                return "父亲";
            case 52:
                return "母亲";
            case 61:
                return "祖父";
            case 62:
                return "祖母";
            case 63:
                return "外祖父";
            case 64:
                return "外祖母";
            case 99:
                return "其他亲人";
            default:
                return "未知";
        }
    }
}
