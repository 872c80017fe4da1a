/*
 * Serializable state of a signed-in user, carried as a flat bean: identity and ticket strings, a
 * user type, school and class data, child and contact lists, and a run of int switches and
 * options. Every field has one plain get/set pair, and no method derives one field from another or
 * checks a value. Unset fields read back as null, 0 or false, so a new instance reports isLogin
 * false and a skin type equal to SKIN_DEFAULT. The two skin constants are the only fixed values
 * the class defines for any of its int fields.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.UserType;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginedUser implements Serializable {

    /**
     * Fixed at 1L so Java serialization compares this constant rather than a hash computed from
     * the fields; adding a field then does not by itself make earlier serialized forms unreadable,
     * while changing a field's type can still make reading fail.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String ticket;

    /**
     * Kept by reference: the setter stores the given object and the getter returns it, null until
     * set.
     */
    private WebsiteConfig websiteConfig;

    private UserType userType;

    private String nickName;

    private boolean jxhdEnable;

    /**
     * classList, childList and schoolContactList are declared as ArrayList rather than List; each
     * setter keeps the list it is handed and each getter returns that same list, so edits made by
     * a caller change this user's data directly.
     */
    private ArrayList<Clazz> classList;

    private String schoolId;

    /**
     * mapType is an int with no constants here; MyChildInfo has a field of the same name and type,
     * but nothing in either class links the two.
     */
    private int mapType;

    private String syncUserId;

    private ArrayList<Student> childList;

    private String oaApiDomain;

    private String sequence;

    private String headIcon;

    private String password;

    private ArrayList<SchoolContactElement> schoolContactList;

    /**
     * A plain flag set by callers; nothing in this class ties it to whether ticket or userId are
     * present.
     */
    private boolean login;

    private String username;

    private int passwordSet;

    private String phone;

    private String szxyUserName;

    private int level;

    private String sexName;

    private String schoolName;

    private String coverImageUrl;

    /**
     * dataOption, unitType, underOption and setType are plain ints with no constants or checks in
     * this class, and each defaults to 0.
     */
    private int dataOption;

    /**
     * scoreRankEnable, openAttendance and smsEnable are stored as ints, not booleans; no set of
     * values is fixed here, so callers decide what counts as on, and each reads 0 until set.
     */
    private int scoreRankEnable;

    private int unitType;

    private int underOption;

    private String logoPath;

    private int openAttendance;

    private int smsEnable;

    private int setType;

    private String shortName;

    /**
     * The constants below give 0 and 1 for this field; setSkinType stores any int without checking
     * it against them, and a field that was never set reads 0, which equals SKIN_DEFAULT.
     */
    private int skinType;

    /** 默认（绿色）皮肤 */
    public static final int SKIN_DEFAULT = 0;

    /** 蓝色皮肤 */
    public static final int SKIN_BLUE = 1;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isJxhdEnable() {
        return jxhdEnable;
    }

    public void setJxhdEnable(boolean jxhdEnable) {
        this.jxhdEnable = jxhdEnable;
    }

    public ArrayList<Clazz> getClassList() {
        return classList;
    }

    public void setClassList(ArrayList<Clazz> classList) {
        this.classList = classList;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public String getSyncUserId() {
        return syncUserId;
    }

    public void setSyncUserId(String syncUserId) {
        this.syncUserId = syncUserId;
    }

    public ArrayList<Student> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<Student> childList) {
        this.childList = childList;
    }

    public String getOaApiDomain() {
        return oaApiDomain;
    }

    public void setOaApiDomain(String oaApiDomain) {
        this.oaApiDomain = oaApiDomain;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList<SchoolContactElement> getSchoolContactList() {
        return schoolContactList;
    }

    public void setSchoolContactList(ArrayList<SchoolContactElement> schoolContactList) {
        this.schoolContactList = schoolContactList;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(int passwordSet) {
        this.passwordSet = passwordSet;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSzxyUserName() {
        return szxyUserName;
    }

    public void setSzxyUserName(String szxyUserName) {
        this.szxyUserName = szxyUserName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getDataOption() {
        return dataOption;
    }

    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }

    public int getScoreRankEnable() {
        return scoreRankEnable;
    }

    public void setScoreRankEnable(int scoreRankEnable) {
        this.scoreRankEnable = scoreRankEnable;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public int getUnderOption() {
        return underOption;
    }

    public void setUnderOption(int underOption) {
        this.underOption = underOption;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public int getOpenAttendance() {
        return openAttendance;
    }

    public void setOpenAttendance(int openAttendance) {
        this.openAttendance = openAttendance;
    }

    public int getSmsEnable() {
        return smsEnable;
    }

    public void setSmsEnable(int smsEnable) {
        this.smsEnable = smsEnable;
    }

    public int getSetType() {
        return setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getSkinType() {
        return skinType;
    }

    /**
     * No check against SKIN_DEFAULT or SKIN_BLUE; a value such as 2 is stored and returned
     * unchanged.
     */
    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
}
