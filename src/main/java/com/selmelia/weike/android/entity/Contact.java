/*
 * Adds pinyin and first-letter strings to the fields inherited from BaseMenuDto; both setters
 * store values as given, with none of EtohUser's upper-casing.
 */
package com.selmelia.weike.android.entity;

public class Contact extends BaseMenuDto {

    private String pinYin;

    private String firstLetter;

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
