package com.selmelia.weike.android.util;

import android.util.Base64;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  abstract class StringUtil {


    /**
     * Construct a new String by decoding the specified array of bytes
     * using the specified charset.
     *
     * @param bytes   The bytes to be decoded into characters
     * @param charset [in]The name of a supported
     *                {@link java.nio.charset.Charset </code>charset<code>}
     * @return A new String decoded from the specified array of bytes using the
     * specified charset
     */
    public static String newString(byte[] bytes, String charset) {
        return StringUtils.newString(bytes, charset);
    }

    /**
     * Encodes this String into a sequence of bytes using the named charset,
     * storing the result into a new byte array.
     *
     * @param charset [in]The name of a supported
     *                {@link java.nio.charset.Charset </code>charset<code>}
     * @return The resultant byte array
     */
    public static byte[] getBytes(String str, String charset) {
        return StringUtils.getBytes(str, charset);
    }

    /**
     * 按给定的长度对字符串进行截取
     *
     * @param text     源文本
     * @param cutLen   截取长度，非字符数
     * @param suffix   截取后的结尾字符，没有可传空
     * @return 截取后的字符串
     */
    public static String cutOut(String text, int cutLen, String suffix) {
        return StringUtils.cutOut(text, cutLen, suffix);
    }

    /**
     * 得到字符串的真实长度，按字节计数
     *
     * @param text     源文本
     *
     * @return 长度
     */
    public static int getRealLength(String text) {
        return StringUtils.getRealLength(text);
    }
    
    /**
     * "null" 和null 都过滤掉
     */
    public static String filterNull(String s) {
    	// Both null and the literal text "null" become "".
    	if (s != null && !"null".equals(s)) {
    		return s;
    	}
    	return "";
    }

	/***
     * 判断是微课封面款插入的空格
     */
    public static boolean isContainsImgTag(String text){
    	// Null or empty counts as containing a tag, so filterImgTag hands it to ImageCodeFilter,
    	// which returns it unchanged.
    	if (Validators.isEmpty(text)) {
			return true;
		}

		if (text.contains("<img src='")) {
			return true;
		}else{
			return false;
		}

    }

    public static String filterImgTag(String text){
    	if (isContainsImgTag(text)) {
    		return ImageCodeFilter(text);
		}else{
			return text;
		}
    }

    /**
     * 将内容里面带<img src='1'>这种格式替换成封面的文字
     *
     * @param text 内容
     */
    public static String ImageCodeFilter(String text){
        if(Validators.isEmpty(text)){
            return text;
        }
        // Only digit ids match. replaceAll swaps every copy of the found tag, e.g. "<img src='1'>"
        // becomes Constants.imageNames[1]. Ids past the end of imageNames stay as they are.
        String patternString = "<img\\s+src='(\\d+)'>";
        Pattern pattern = Pattern.compile(patternString);
        Matcher m = pattern.matcher(text);
        while (m.find()){
            int index;
            try {
                index = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            if(index < Constants.imageNames.length){
                text = text.replaceAll(m.group(), Constants.imageNames[index]);
            }
        }
        return text;
    }

    /**
     * 得到插入的<img src='1'>这样的原始编码
     *
     * @param res 封面图片的id
     */
    public static String getImgTag(String res){
        return "<img src='" + res + "'>";
    }

    public static String addStringLeft(String origString, String addString,
                                       int MaxLength) {
        StringBuilder sb = new StringBuilder(origString);
        // The whole addString is inserted each pass, so the result can overshoot: "7" with "00"
        // and 4 gives "00007".
        while (sb.length() < MaxLength) {
            sb.insert(0, addString);
        }
        return sb.toString();
    }

    /**
     * 字数统计
     *
     * @param text 内容
     * @return 字数
     */
    public static int getWordCount(String text) {
        // Each Chinese character counts as one word, other words are split on runs of non-word
        // characters. Blank text still yields one element, so it counts as 1.
        return text.trim().replaceAll("[\\u4e00-\\u9fa5]", " $0 ").trim().split("[\\W&&[^\\u4e00-\\u9fa5]]+").length;
    }

    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the full-width space U+3000. The range 65281–65374 covers full-width ASCII,
            // and subtracting 65248 maps it to 33–126, e.g. 'Ａ' (65313) becomes 'A' (65).
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if ((c[i] > 65280) && (c[i] < 65375)) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }


    /**
     * 使用Base64加密算法加密字符串
     *
     * @param str
     *            待加密的字符串
     * @return Base64加密后的字符串
     */
    public static String encodeByBase64(String str) {
        try {
            // DEFAULT 编码后的结果会换行
            return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        } catch (Exception ex) {
            throw new RuntimeException("Could not encodeByBase64", ex);
        }
    }

    /**
     * 是字母
     */
    public static boolean isAlpha(String str) {
        if(Validators.isEmpty(str)) return false;
        // Lowercasing first means only ASCII letters a–z in either case pass. Empty or null gives
        // false.
        str = str.toLowerCase();
        for(int i = 0; i < str.length(); i++) {
            if(str.charAt(i) < 'a' || str.charAt(i) > 'z') {
                return false;
            }
        }
        return true;
    }

    /**
     * 纯中文
     */
    public static boolean isSimpleChinese(String str) {
        if(str == null) return false;
        // Matches the CJK range U+4E00–U+9FA5 only. The + makes an empty string false.
        return str.matches("^[\\u4e00-\\u9fa5]+$");
    }

    /**
     * 拼接用逗号分隔
     */
    public static String strArrayToString(List<String> strings) {

        StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string).append(",");
        }
        if (sb.length() > 0) {
            // Drops the trailing comma. An empty list gives "".
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * 拼接用逗号分隔
     */
    public static String strSetToString(Set<String> strings) {
        return strArrayToString(new ArrayList<String>(strings));
    }

    public static String ignoreNull(String s) {
        return com.selmelia.base.wpcf.util.StringUtils.ignoreNull(s);
    }
    
    public static String getQiniuFilePath(String filePath) {
		if (Validators.isEmpty(filePath)) {
			return "";
		}
		// Removes only one leading slash: "/a/b.jpg" becomes "a/b.jpg".
		return filePath.startsWith("/") ? filePath.substring(1) : filePath;
	}
}
