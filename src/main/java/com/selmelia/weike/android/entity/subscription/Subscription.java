/*
 * Serializable data holder for one subscription account entry as the client keeps it: identity,
 * display fields (icon, name, title, introduction, content), the owning user, follow and cancel
 * flags, a message type and a display order. It has no logic. Each getter returns its field as
 * stored, and each setter overwrites it. Because it implements Serializable, an instance can be
 * handled whole by Java serialization.
 */
package com.selmelia.weike.android.entity.subscription;

import com.selmelia.weike.android.enums.SubscriptionTypeEnum;

import java.io.Serializable;
import java.util.Date;

public class Subscription implements Serializable {

    /**
     * Fixed version id. Keeping it at 1 lets streams written before a compatible field change
     * still deserialize, while an incompatible change to a field's type would make those old
     * streams fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String iconUrl;

    private String name;

    private String content;

    private String introduction;

    /**
     * Integer codes are held as plain ints, so nothing here restricts their range, and any value
     * set is returned unchanged.
     */
    private int publicType;

    private int isShowInfo;

    /**
     * java.util.Date is mutable and the getter hands back the same reference, so a caller that
     * changes the returned Date changes this object's update time.
     */
    private Date updateTime;

    private String userId;

    private boolean attention;

    private String publicCode;

    private boolean cancelEnable;

    /**
     * Either one of the SubscriptionTypeEnum constants (codes 1, 2, 3, 6, 7, 8 or 9) or null when
     * never set. A numeric code can be turned into it with SubscriptionTypeEnum.get, which yields
     * null for unknown codes.
     */
    private SubscriptionTypeEnum type;

    private int noticeEnable;

    private boolean fixedEnable;

    private int displayOrder;

    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getPublicType() {
        return publicType;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public int getIsShowInfo() {
        return isShowInfo;
    }

    public void setIsShowInfo(int isShowInfo) {
        this.isShowInfo = isShowInfo;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public boolean getCancelEnable() {
        return cancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        this.cancelEnable = cancelEnable;
    }

    public SubscriptionTypeEnum getType() {
        return type;
    }

    public void setType(SubscriptionTypeEnum type) {
        this.type = type;
    }

    public int getNoticeEnable() {
        return noticeEnable;
    }

    public void setNoticeEnable(int noticeEnable) {
        this.noticeEnable = noticeEnable;
    }

    public boolean getFixedEnable() {
        return fixedEnable;
    }

    public void setFixedEnable(boolean fixedEnable) {
        this.fixedEnable = fixedEnable;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
