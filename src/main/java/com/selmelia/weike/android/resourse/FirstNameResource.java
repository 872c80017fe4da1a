/*
 * Holds a fixed lookup table from Chinese surnames to their surname readings, filled once by a
 * static initializer when the class is first initialized. Keys are either two-character compound
 * surnames or single characters read differently as surnames. Callers read the public map
 * directly. Nothing here performs a lookup, so choosing between a two-character key and a
 * one-character key is left to the caller.
 */
package com.selmelia.weike.android.resourse;

import java.util.HashMap;
import java.util.Map;

/**
 * 姓氏读音表：复姓及多音字姓氏的拼音（大写、不带音调，ü 写作 V），供 PingYinUtil 排序和检索时替代默认读音
 */
public class FirstNameResource {

    /**
     * Public, mutable and unsynchronized. Entries are added only in the static block below, which
     * the JVM finishes before any other class can read this field. A HashMap keeps no order, so
     * iterating it does not follow the order listed here.
     */
    public static final Map<String, String> firstNameMap = new HashMap<String, String>();

    static {
        // 复姓
        firstNameMap.put("欧阳", "OUYANG");
        firstNameMap.put("上官", "SHANGGUAN");
        firstNameMap.put("司马", "SIMA");
        firstNameMap.put("诸葛", "ZHUGE");
        firstNameMap.put("东方", "DONGFANG");
        firstNameMap.put("皇甫", "HUANGFU");
        firstNameMap.put("尉迟", "YUCHI");
        firstNameMap.put("公孙", "GONGSUN");
        firstNameMap.put("慕容", "MURONG");
        firstNameMap.put("长孙", "ZHANGSUN");
        firstNameMap.put("宇文", "YUWEN");
        firstNameMap.put("司徒", "SITU");
        firstNameMap.put("司空", "SIKONG");
        firstNameMap.put("夏侯", "XIAHOU");
        firstNameMap.put("轩辕", "XUANYUAN");
        firstNameMap.put("令狐", "LINGHU");
        firstNameMap.put("澹台", "TANTAI");
        // 单于 reads CHANYU while the single key 单 reads SHAN, so a caller that looks up only the
        // first character of 单于 gets SHAN. Compound keys therefore need to be tried before single
        // ones.
        firstNameMap.put("单于", "CHANYU");
        firstNameMap.put("万俟", "MOQI");
        firstNameMap.put("闻人", "WENREN");
        firstNameMap.put("赫连", "HELIAN");
        firstNameMap.put("端木", "DUANMU");
        firstNameMap.put("西门", "XIMEN");
        firstNameMap.put("南宫", "NANGONG");
        firstNameMap.put("呼延", "HUYAN");
        firstNameMap.put("百里", "BAILI");
        firstNameMap.put("钟离", "ZHONGLI");
        firstNameMap.put("宗政", "ZONGZHENG");
        firstNameMap.put("濮阳", "PUYANG");
        firstNameMap.put("太史", "TAISHI");
        firstNameMap.put("申屠", "SHENTU");
        firstNameMap.put("公冶", "GONGYE");
        firstNameMap.put("拓跋", "TUOBA");
        firstNameMap.put("仲孙", "ZHONGSUN");
        firstNameMap.put("乐正", "YUEZHENG");
        // 多音字姓氏
        firstNameMap.put("单", "SHAN");
        // Each put replaces any earlier value for the same key, so a character entered twice would
        // keep only its last reading. Every key in this block appears exactly once.
        firstNameMap.put("曾", "ZENG");
        firstNameMap.put("仇", "QIU");
        firstNameMap.put("解", "XIE");
        firstNameMap.put("查", "ZHA");
        firstNameMap.put("区", "OU");
        firstNameMap.put("朴", "PIAO");
        firstNameMap.put("翟", "ZHAI");
        firstNameMap.put("盖", "GE");
        firstNameMap.put("缪", "MIAO");
        firstNameMap.put("覃", "QIN");
        firstNameMap.put("尉", "YU");
        firstNameMap.put("乐", "YUE");
        firstNameMap.put("长", "ZHANG");
        firstNameMap.put("沈", "SHEN");
        firstNameMap.put("重", "CHONG");
        // Different characters can share one value, as 重 and 种 do here and 藏/臧 and 洗/冼 do further
        // down, so a value alone does not identify its character.
        firstNameMap.put("种", "CHONG");
        firstNameMap.put("秘", "BI");
        firstNameMap.put("薄", "BO");
        firstNameMap.put("卜", "BU");
        firstNameMap.put("柏", "BAI");
        firstNameMap.put("贾", "JIA");
        firstNameMap.put("藏", "ZANG");
        firstNameMap.put("臧", "ZANG");
        firstNameMap.put("黑", "HE");
        firstNameMap.put("华", "HUA");
        firstNameMap.put("纪", "JI");
        firstNameMap.put("员", "YUN");
        firstNameMap.put("任", "REN");
        firstNameMap.put("宓", "MI");
        firstNameMap.put("洗", "XIAN");
        firstNameMap.put("冼", "XIAN");
        firstNameMap.put("阚", "KAN");
        firstNameMap.put("繁", "PO");
        firstNameMap.put("句", "GOU");
        firstNameMap.put("召", "SHAO");
        firstNameMap.put("都", "DU");
        firstNameMap.put("万", "WAN");
        firstNameMap.put("调", "DIAO");
        firstNameMap.put("谌", "CHEN");
        firstNameMap.put("莘", "SHEN");
        firstNameMap.put("折", "SHE");
        firstNameMap.put("祭", "ZHAI");
        firstNameMap.put("叶", "YE");
        firstNameMap.put("陆", "LU");
        firstNameMap.put("石", "SHI");
        firstNameMap.put("行", "XING");
        firstNameMap.put("隗", "WEI");
        firstNameMap.put("厍", "SHE");
        firstNameMap.put("燕", "YAN");
        firstNameMap.put("恽", "YUN");
        firstNameMap.put("大", "DA");
        firstNameMap.put("能", "NAI");
        firstNameMap.put("朝", "CHAO");
        firstNameMap.put("蕃", "PI");
        firstNameMap.put("褚", "CHU");
        firstNameMap.put("参", "CAN");
        firstNameMap.put("相", "XIANG");
    }
}
