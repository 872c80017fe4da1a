package com.selmelia.weike.android.util;

/**
 * 汉字转拼音解析器（FriendModel 只持有引用，未调用任何方法；转换见 PingYinUtil）
 */
public class CharacterParser {
}
