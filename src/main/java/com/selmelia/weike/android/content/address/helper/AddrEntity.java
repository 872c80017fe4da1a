/*
 * Holds a contact name and number plus a relation type that is set later; the type stays 0 until
 * setType is called.
 */
package com.selmelia.weike.android.content.address.helper;

/**
 * 手机通讯录中的一个联系人号码；type 为与平台用户的关系：1 可添加，2 未注册（邀请），3 已是好友
 */
public class AddrEntity {

    private String name;

    private String phone;

    private int type;

    public AddrEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public void setType(Integer type) {
        // A null type is stored as 0, which is none of the documented values 1 to 3.
        this.type = type == null ? 0 : type;
    }
}
