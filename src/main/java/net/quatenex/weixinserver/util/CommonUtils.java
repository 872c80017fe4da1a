/*
 * Static helpers with no mutable state; the emoticon table is only read. They cover emoticon tag
 * conversion, dotted version comparison, emptiness checks, null-tolerant string and byte
 * conversion, lenient number parsing, date formatting and list trimming. Message classes such as
 * WebChatRespMsg rely on getBytes and newString to encode and decode their fixed-width id fields.
 */
package net.quatenex.weixinserver.util;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.SocketAddress;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.keel.util.Validators;

import org.apache.mina.core.session.IoSession;

public class CommonUtils {

    /**
     * Group 1 captures the digits that index imageNames. An empty group, as in "<img src=''>",
     * fails parsing and is skipped.
     */
    public static final String BQ_REGEX = "<img src='(\\d*)'>";

    private static final String[] imageNames = new String[] { "[呲牙]", "[调皮]", "[流汗]", "[偷笑]", "[再见]", "[大哭]", "[嘘]", "[酷]", "[抓狂]", "[委屈]",
            "[得意]", "[吐]", "[微笑]", "[猪]", "[玫瑰]", "[便便]", "[炸弹]", "[菜刀]", "[爱心]", "[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[凋谢]", "[瓢虫]",
            "[勾引]", "[OK]", "[爱你]", "[咖啡]", "[开心]", "[高兴]", "[嘻嘻]", "[大笑]", "[笑cry]", "[小样]", "[唔]", "[忧伤]", "[爽]", "[神气]", "[嫌弃]",
            "[哭]", "[惊]", "[花痴]", "[飞吻]", "[呆]", "[呆住]", "[吓傻了]", "[恐怖]", "[不要]", "[困了]", "[口罩]", "[生气]", "[恶魔]", "[腹黑笑]",
            "[双眼]", "[睡觉]", "[家]", "[跳舞]", "[猪头]", "[狗]", "[食指]", "[耶]", "[成交]", "[揍你]", "[棒]", "[肌肉]", "[挥手]", "[击掌]", "[保佑]",
            "[下午茶]", "[冰淇淋]", "[西瓜]", "[吃面]", "[蛋糕]", "[玉米]", "[鸡腿]", "[吃药]", "[足球]", "[篮球]", "[骑车]", "[飞机]", "[红心]", "[心形礼]",
            "[礼物]", "[圣诞树]", "[庆祝]", "[圣诞老人]", "[blingbling]", "[花瓣]", "[绿叶]", "[雪花]", "[一百分]", "[粑粑]", "[撇嘴]", "[色]", "[发呆]",
            "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[尴尬]", "[发怒]", "[惊讶]", "[难过]", "[冷汗]", "[愉快]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]",
            "[憨笑]", "[悠闲]", "[奋斗]", "[咒骂]", "[疑问]", "[晕]", "[疯了]", "[衰]", "[骷髅]", "[敲打]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]",
            "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[西瓜]", "[啤酒]", "[灌篮]", "[乒乓]", "[饭]",
            "[嘴唇]", "[心碎]", "[蛋糕]", "[闪电]", "[刀]", "[踢足球]", "[月亮]", "[太阳]", "[礼品]", "[拥抱]", "[拳头]", "[差劲]", "[NO]"
            };

    /**
     * Rewrites each emoticon tag whose number lies in the table and is not below avoidimagecount
     * into its bracketed name. For example, "<img src='12'>" with avoidimagecount 0 becomes
     * "[微笑]". Tags with lower numbers, numbers past the table or numbers too large for an int stay
     * as they are.
     */
    public static String ImageCodeFilter(String s, int avoidimagecount) {
        if (isEmpty(s)) {
            return s;
        }
        Pattern p = Pattern.compile(BQ_REGEX);
        Matcher m = p.matcher(s);
        while (m.find()) {
            int imageNumber;
            try {
                imageNumber = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (imageNumber < imageNames.length) {
                if (imageNumber < avoidimagecount) {
                    continue;
                }
                String replace = m.group();//匹配出来的字符串
                // The matcher keeps scanning the original string, so replacing every copy of a tag
                // at once turns later matches of the same tag into no-ops. The matched tag is used
                // as a regex, which is possible because it contains no metacharacters.
                s = s.replaceAll(replace, imageNames[imageNumber]);
            }
        }
        return s;
    }

    /**
     * Returns placeholder text instead of null when the session or its remote address is missing,
     * so callers can log the result directly.
     */
    public static String getIPAddress(IoSession session) {
        String ipAddress;
        if (session != null) {
            SocketAddress socketAddress = session.getRemoteAddress();
            if (socketAddress != null) {
                ipAddress = socketAddress.toString();
            } else {
                ipAddress = "socketAddress is null";
            }
        } else {
            ipAddress = "session is null";
        }
        return ipAddress;
    }

    /**
     * Returns true only when version1 is strictly newer than version0. An empty version1 always
     * loses and an empty version0 then always loses to it.
     */
    public static boolean compareVersion(String version1, String version0) {
        if (isEmpty(version1)) {
            return false;
        } else if (isEmpty(version0)) {
            return true;
        }
        String[] version1Arr = version1.split("\\.");
        String[] version0Arr = version0.split("\\.");
        if (isEmpty(version1Arr)) {
            return false;
        } else if (isEmpty(version0Arr)) {
            return true;
        }

        int min = 0;
        if (version1Arr.length > version0Arr.length) {
            min = version0Arr.length;
        } else {
            min = version1Arr.length;
        }
        // Segments are compared as numbers, not text, so "1.10" against "1.9" gives 10 - 9 > 0 and
        // returns true.
        for (int i = 0; i < min; i++) {
            int dis = compareStringInt(version1Arr[i], version0Arr[i]);
            if (dis == 0) {
                continue;
            } else if (dis > 0) {
                return true;
            } else {
                return false;
            }
        }
        // With an equal common prefix, the longer version wins: "1.2.1" against "1.2" is true,
        // while equal strings give false.
        if (version1Arr.length > version0Arr.length) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A segment that is not an integer counts as 0 after its stack trace is printed, so "1.a"
     * compares like "1.0".
     */
    private static int compareStringInt(String i1, String i0) {
        int int1 = 0;
        int int0 = 0;
        try {
            int1 = Integer.parseInt(i1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            int0 = Integer.parseInt(i0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return int1 - int0;
    }

    public static boolean isEmpty(Object[] obj) {
        // A lone null element also counts as empty, which covers arrays such as those built from a
        // single missing value.
        if (obj == null || obj.length == 0 || (obj.length == 1 && obj[0] == null)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, as does null.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static <T> boolean isEmpty(Collection<T> c) {
        if (c == null || c.isEmpty()) {
            return true;
        }
        return false;
    }

    public static byte[] getBytes(String str, String charset) {
        byte[] bs = StringUtils.getBytes(str, charset);
        // Callers always receive an array, never null, so they can read its length directly.
        if (bs == null) {
            bs = new byte[0];
        }
        return bs;
    }

    public static String newString(byte[] bs, String charset) {
        return StringUtils.newString(bs, charset);
    }

    public static String createId() {
        return UUIDUtils.createId();
    }

    public static Date addSeconds(Date date, int seconds) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    /**
     * Builds a day/hour path from the current time, shaped as "yyyyMMdd/HH/". Formatting once with
     * a comma and splitting keeps both parts from the same instant.
     */
    public static String getIndexName() {
        String dateString = date2String(new Date(), "yyyyMMdd,HH");
        String[] dateArr = dateString.split(",");
        return dateArr[0] + "/" + dateArr[1] + "/";
    }

    public static String date2String(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Null, blank or out-of-range input yields 0 instead of throwing, so 0 cannot be told apart
     * from a failed parse.
     */
    public static int String2Integer(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {}

        return result;
    }

    public static long String2Long(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {}

        return result;
    }

    /**
     * Keeps the items whose batch result is Statement.SUCCESS_NO_INFO, pairing results and items
     * by index. For example, results {-2, 1, -2} with items [a, b, c] give [a, c]. Result indexes
     * past the end of the list are ignored.
     */
    public static <T> List<T> clearSuccessData(List<T> list, int[] successResult) {
        List<T> resultList = new ArrayList<T>();
        if (null == successResult) {
            return Collections.emptyList();
        }

        for (int index = 0; index < successResult.length; index++) {
            if (successResult[index] == Statement.SUCCESS_NO_INFO && list.size() > index) {
                resultList.add(list.get(index));
            }
        }
        return resultList;
    }

    public static <T> List<T> limitListSize(List<T> list, int limitSize) {
        if (Validators.isEmpty(list) || limitSize <= 0) {
            return Collections.emptyList();
        }
        // Returns a subList view backed by the input list, not a copy, so later changes to the
        // input show through. For example, a 5-element list with limit 3 yields its first 3 items.
        return list.subList(0, list.size() < limitSize ? list.size() : limitSize);
    }

    public static void main(String[] args) {

    }

}
