/*
 * Stores teacher and family version strings in the contact_class_version table, one set per owner
 * user and class, keyed by owner_user_id and class_id. Reads go through one row mapper that copies
 * the four columns into a ContactClassVersion, and the single-row mapper delegates to it. The
 * three update methods skip the write when either key is empty, insertion skips it only when the
 * class id is empty, and deletion always runs. Statements are executed by the inherited query and
 * update methods.
 */
package com.selmelia.weike.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.ContactClassVersion;

import java.sql.SQLException;

public class ContactClassVersionDao extends BasicDao2 {
    /**
     * The mapper reads these same four column names, so a renamed column must also be changed in
     * mapRow.
     */
    private static final String FIND_CLASS_VERSION_BY_USERID_CLASSID = "SELECT "
            + "owner_user_id," + "class_id," + "teacher_version,"
            + "family_version" + " FROM contact_class_version"
            + " WHERE owner_user_id=? AND class_id=?";

    private static final String UPDATE_TEACHER_VERSION_BY_USERID_CLASSID = "UPDATE contact_class_version SET "
            + "teacher_version=?" + " WHERE owner_user_id=? AND class_id=?";

    private static final String UPDATE_FAMILY_VERSION_BY_USERID_CLASSID = "UPDATE contact_class_version SET "
            + "family_version=?" + " WHERE owner_user_id=? AND class_id=?";

    /**
     * Parameters bind in this order: teacher version, family version, owner id, class id.
     * modifyClassAllVersion builds its array in that order.
     */
    private static final String UPDATE_ALL_VERSION_BY_USERID_CLASSID = "UPDATE contact_class_version SET "
            + "teacher_version=?,family_version=?" + " WHERE owner_user_id=? AND class_id=?";

    /**
     * Values bind positionally as owner id, class id, teacher version, family version, matching
     * the column list.
     */
    private static final String INSERT_CLASS_VERSION = "INSERT INTO "
            + "contact_class_version"
            + "(owner_user_id,class_id,teacher_version,family_version)"
            + " VALUES(?,?,?,?)";

    private static final String DELETE_VERSION_BY_USERID_CLASSID = "DELETE FROM contact_class_version WHERE owner_user_id=? AND class_id=?";

    /**
     * Each column is found by name with getColumnIndex, so the mapping does not depend on the
     * SELECT column order.
     */
    private MultiRowMapper<ContactClassVersion> multiRowMapper = new MultiRowMapper<ContactClassVersion>() {
        @Override
        public ContactClassVersion mapRow(Cursor rs, int rowNum)
                throws SQLException {
            ContactClassVersion classVersion = new ContactClassVersion();
            classVersion.setOwnerUserId(rs.getString(rs.getColumnIndex("owner_user_id")));
            classVersion.setClassId(rs.getString(rs.getColumnIndex("class_id")));
            classVersion.setTeacherVersion(rs.getString(rs.getColumnIndex("teacher_version")));
            classVersion.setFamilyVersion(rs.getString(rs.getColumnIndex("family_version")));
            return classVersion;
        }
    };

    private SingleRowMapper<ContactClassVersion> singleRowMapper = new SingleRowMapper<ContactClassVersion>() {
        @Override
        public ContactClassVersion mapRow(Cursor rs) throws SQLException {
            // Passes a fixed row number of 1, which the multi-row mapping ignores, so both mappers
            // build identical objects.
            return multiRowMapper.mapRow(rs, 1);
        }
    };

    public ContactClassVersion findContactClassVersionById(String ownerUserId, String classId) {
        String sql = FIND_CLASS_VERSION_BY_USERID_CLASSID;
        // Keys bind in WHERE-clause order, owner id first and then class id.
        return query(sql, new String[]{ownerUserId, classId}, singleRowMapper);
    }

    /**
     * 修改班级老师版本号
     */
    public void modifyContactClassTeacherVersion(String teacherVersion,
                                                 String ownerUserId, String classId) {
        // Both keys must be non-empty, otherwise the call does nothing; for example, an empty
        // classId leaves the table untouched without any error.
        if (!Validators.isEmpty(classId) && !Validators.isEmpty(ownerUserId)) {
            String sql = UPDATE_TEACHER_VERSION_BY_USERID_CLASSID;
            update(sql, new Object[]{teacherVersion, ownerUserId, classId});
        }
    }

    /**
     * 修改班级家长版本号
     */
    public void modifyContactClassFamilyVersion(String familyVersion,
                                                String ownerUserId, String classId) {
        // Uses the same key guard as the teacher update and changes only family_version.
        if (!Validators.isEmpty(classId) && !Validators.isEmpty(ownerUserId)) {
            String sql = UPDATE_FAMILY_VERSION_BY_USERID_CLASSID;
            update(sql, new Object[]{familyVersion, ownerUserId, classId});
        }
    }

    /**
     * 更新班级全部版本
     */
    public void modifyClassAllVersion(String teacherVersion, String familyVersion,
                                      String ownerUserId, String classId) {
        // Sets both versions in one statement, so this call cannot leave one version written and
        // the other not.
        if (!Validators.isEmpty(classId) && !Validators.isEmpty(ownerUserId)) {
            String sql = UPDATE_ALL_VERSION_BY_USERID_CLASSID;
            update(sql, new Object[]{teacherVersion, familyVersion, ownerUserId, classId});
        }
    }

    /**
     * 加入班级版本号
     */
    public void addContactClassVersion(ContactClassVersion contactClassVersion) {
        // Only the class id is checked here, so a row with an empty owner user id can still be
        // inserted.
        if (!Validators.isEmpty(contactClassVersion.getClassId())) {
            String sql = INSERT_CLASS_VERSION;
            update(sql, new Object[]{contactClassVersion.getOwnerUserId(), contactClassVersion.getClassId(),
                    contactClassVersion.getTeacherVersion(), contactClassVersion.getFamilyVersion()});
        }
    }

    /**
     * 删除班级版本号
     */
    public void removeLearningCircleByUserId(String ownerUserId, String classId) {
        // Unlike the other writes there is no emptiness check: the delete runs with whatever keys
        // it is given and removes only rows matching both.
        String sql = DELETE_VERSION_BY_USERID_CLASSID;
        update(sql, new Object[]{ownerUserId, classId});
    }

}
