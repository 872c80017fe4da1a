// Replacement of the maker's library (bigapple utils), written from the app's calls: value types of PreferenceModel's system properties.
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * 系统属性值的类型，决定PreferenceModel以何种类型读写。
 */
public enum Types {
    STRING, INTEGER, BOOLEAN, LONG, FLOAT
}
