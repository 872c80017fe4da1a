/*
 * Holds one school contact entry on top of BaseMenuDto and can turn itself into an EtohUser for
 * code that works with that type.
 */
package com.selmelia.weike.android.entity;

public class ContactSchoolMember extends BaseMenuDto {

    private String itemId;

    private String itemName;

    private String headUrl;

    private String showName;

    /**
     * 转为通讯录用户
     */
    public EtohUser toEtohUser() {
        // Builds a new EtohUser on every call. itemId, itemName and headUrl map to userId, name
        // and headIconUrl; showName is not carried over, and the user's other fields keep their
        // defaults.
        EtohUser user = new EtohUser();
        user.setUserId(itemId);
        user.setName(itemName);
        user.setHeadIconUrl(headUrl);
        return user;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
