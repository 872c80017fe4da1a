/*
 * Maps the numeric message subtype codes to named constants and back; codes 5 and 6 have no
 * constant.
 */
package com.selmelia.weike.android.enums;

/**
 * 消息子类型枚举
 */
public enum SubMsgTypeEnum
{
    /** 文字 */
    WORD(1),
    /** 图片 */
    PICTURE(2),
    /** 图文 */
	GRAPHIC(3),
	/** 美食 */
	FOOD(4),
	/**HTML网页*/
	HTMLWORD(7),
	/**通用自定义链接*/
	CUSTOMLINK(8),
	/**直接跳转到活动*/
	TOACTIVITY(9);

    private int value;

    private SubMsgTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Converts a stored code back to its constant with a switch over the same values the constants
     * carry; any other code, such as 0, 5 or 6, falls through and returns null, so callers must
     * check before using the result.
     */
    public static SubMsgTypeEnum valueOf(int value)
    {
        SubMsgTypeEnum subMsgTypeEnum = null;
        switch (value)
        {
            case 1:
                subMsgTypeEnum = SubMsgTypeEnum.WORD;
                break;
            case 2:
                subMsgTypeEnum = SubMsgTypeEnum.PICTURE;
                break;
            case 3:
                subMsgTypeEnum = SubMsgTypeEnum.GRAPHIC;
                break;
            case 4:
                subMsgTypeEnum = SubMsgTypeEnum.FOOD;
                break;
            case 7:
            	subMsgTypeEnum = SubMsgTypeEnum.HTMLWORD;
                break;
            case 8:
            	subMsgTypeEnum = SubMsgTypeEnum.CUSTOMLINK;
                break;
            case 9:
            	subMsgTypeEnum = SubMsgTypeEnum.TOACTIVITY;
                break;
        }
        return subMsgTypeEnum;
    }

}
