/*
 * Models sex as codes 1, 2 and 0, with Chinese labels from getDescription, which toString returns,
 * and picks a drawable resource from a label. valueOf(int) and contains agree on the recognized
 * codes 0, 1 and 2, and valueOf falls back to UNKOWN for everything else.
 */
package com.selmelia.weike.android.enums;

import com.selmelia.weike.android.R;

import java.io.Serializable;

/** 
 * 性别枚举定义
 *  
 * 
 */
public enum SexEnum implements Serializable{

    MALE(1),FEMALE(2),UNKOWN(0);
    
    private int value;
    
    private SexEnum(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public String getStringValue() {
        return String.valueOf(this.value);
    }
    
    /**
     * Every branch overwrites the initial UNKOWN; for example, 5 ends in the default branch and
     * yields UNKOWN.
     */
    public static SexEnum valueOf(int value) {
        SexEnum sex = UNKOWN;
        switch(value) {
            case 1 :
                sex = MALE;
                break;
            case 2 :
                sex = FEMALE;
                break;
            default :
                sex = UNKOWN;
                break;
        }
        
        return sex;
    }
    
    /**
     * Takes the display label, not the code; for example, "男" gives R.drawable.icon_male. Any
     * other text, null included, returns 0, since the literal is the receiver of equals.
     */
    public static int getDrawable(String sex) {
    	int drawable = 0;
    	if("男".equals(sex)) {
    		drawable = R.drawable.icon_male;
    	} else if("女".equals(sex)) {
    		drawable = R.drawable.icon_female;
    	}
    	
    	return drawable;
    }

    public String getDescription() {
        String result = "";
        switch(this) {
            case MALE:
                result = "男";
                break;
            case FEMALE:
                result = "女";
                break;
            // UNKOWN yields an empty string, so toString for it also prints nothing.
            case UNKOWN:
                result = "";
                break;
        }
        return result;
    }
    
    @Override
    public String toString() {
        return getDescription();
    }
    
    /**
     * This overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is SexEnum; elsewhere the inherited identity comparison applies. Because each
     * constant has a unique value, the result matches ==.
     */
    public boolean equals(SexEnum sex) {
        
        if(sex == null) {
            return false;
        }
        
        return this.value == sex.value ? true : false;
    }
    
    /**
     * Lets callers test a code before calling valueOf, which would otherwise map it to UNKOWN
     * without any signal.
     */
    public static boolean contains(int value) {
        return (value == 0 || value == 1 || value == 2);
    }
}
