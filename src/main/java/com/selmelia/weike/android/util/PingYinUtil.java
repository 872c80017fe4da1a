/*
 * Converts a Chinese string to uppercase, toneless pinyin with pinyin4j. A leading two-character
 * or one-character key found in FirstNameResource.firstNameMap is replaced by its table value,
 * each other character in U+4E00 to U+9FA5 gets its first pinyin4j reading, and any other
 * character is copied as it is. getFirstLetter returns the first character of that result.
 */
package com.selmelia.weike.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.resourse.FirstNameResource;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil{
	
    
    
    /**
     * 获取全拼
     * @param cn
     * @return
     */
    public static String getFullPingYin(String cn) {
	    	// Null or empty input returns an empty string before any format setup.
	    	if(Validators.isEmpty(cn)) {
	    		return "";
	    	}
        char[] chars = null;
        String[] strs;
        String str = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带音调
        // Toneless output with ü written as v, e.g. 女 becomes NV.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        try {
            // Input is trimmed, so whitespace-only input reaches the final else and returns an
            // empty string.
            chars = cn.trim().toCharArray();
            if(chars.length >= 2) {
                //2个字符先判断两个字是否在2位的姓名表中
                String name = Character.toString(chars[0]) + Character.toString(chars[1]);
                if(FirstNameResource.firstNameMap.containsKey(name)) {
                    str += FirstNameResource.firstNameMap.get(name);
                    if(chars.length > 2) {
                        for(int i = 2; i < chars.length; i++) {
                            name = Character.toString(chars[i]);
                            // Characters outside U+4E00 to U+9FA5, such as Latin letters or
                            // digits, are appended unchanged and uppercased at the end.
                            if(name.matches("[\\u4E00-\\u9FA5]+")) {
                                strs = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                                if(strs != null && strs.length > 0) {
                                    // For a character with several readings only the first is
                                    // used; a null or empty array adds nothing for that character.
                                    str += strs[0];
                                }
                            }else {
                                str += name;
                            }
                        }
                    }
                }else {
                    //再判断第一个字是否在1位的姓名表中
                    name = Character.toString(chars[0]);
                    if(FirstNameResource.firstNameMap.containsKey(name)) {
                        str += FirstNameResource.firstNameMap.get(name);
                        for(int i = 1; i < chars.length; i++) {
                            name = Character.toString(chars[i]);
                            if(name.matches("[\\u4E00-\\u9FA5]+")) {
                                strs = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                                if(strs != null && strs.length > 0) {
                                    str += strs[0];
                                }
                            }else {
                                str += name;
                            }
                        }
                    }else {
                        // No table match at the start: every character is converted on its own.
                        for(int i = 0; i < chars.length; i++) {
                            name = Character.toString(chars[i]);
                            if(name.matches("[\\u4E00-\\u9FA5]+")) {
                                strs = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                                if(strs != null && strs.length > 0) {
                                    str += strs[0];
                                }
                            }else {
                                str += name;
                            }
                        }
                    }
                }
            }else if(chars.length == 1) {
                //1个字符
                String name = Character.toString(chars[0]);
                if(FirstNameResource.firstNameMap.containsKey(name)) {
                    //单字的姓名
                    str += FirstNameResource.firstNameMap.get(name);
                }else {
                    //不认识
                    if(name.matches("[\\u4E00-\\u9FA5]+")) {
                        strs = PinyinHelper.toHanyuPinyinStringArray(chars[0], format);
                        if(strs != null && strs.length > 0) {
                            str += strs[0];
                        }
                    }else {
                        str += name;
                    }
                }
            }else {
                return "";
            }
        }catch(BadHanyuPinyinOutputFormatCombination e) {
            // The exception is only printed, so the method still returns whatever was built up to
            // that point.
            e.printStackTrace();
        }
        // Uppercasing here also covers table values and copied non-CJK characters, since the
        // format only affects pinyin4j output.
        str = str.toUpperCase();
        return str;
    }
    
    /**
     * 获取拼音第一个字母
     * @param cn
     * @return
     */
    public static String getFirstLetter(String cn) {
        String pinyin = getFullPingYin(cn);
        if(Validators.isEmpty(pinyin)) {
            return "";
        }
        // An empty result gives an empty string; otherwise the first character of the full pinyin,
        // e.g. ZHANG gives Z.
        return pinyin.substring(0, 1);
    }
}
