/*
 * Extends BaseMenuDto with a level name, level id, pinYin string and first letter, all plain
 * strings with get/set pairs.
 */
package com.selmelia.weike.android.entity;

public class Power extends BaseMenuDto {

    private String levelName;

    private String levelId;

    private String pinYin;

    /**
     * Set on its own; nothing here takes it from pinYin, so the two can disagree.
     */
    private String firstLetter;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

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
