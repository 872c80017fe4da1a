/*
 * Updates the headIconUrl property inside stored class-contact rows whose item_id is the member's
 * user ID, for every owner.
 */
package com.selmelia.weike.android.db;

/**
 * 班级通讯录成员(contact_class_member)：item_id为成员userId
 */
public class ContactClassMemberDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "contact_class_member";
    }

    public void updateOneUserIcon(String userId, String headIconUrl) {
        modifyField("item_id=?", args(userId), "headIconUrl", headIconUrl);
    }
}
