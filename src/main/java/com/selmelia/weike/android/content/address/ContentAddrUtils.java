/*
 * Reads every phone number from the device contacts through the ContactsContract phone table and
 * turns each distinct normalized number into an AddrEntity. Failures such as a denied contacts
 * permission are logged, and the entries gathered so far are returned.
 */
package com.selmelia.weike.android.content.address;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selmelia.weike.android.content.address.helper.AddrEntity;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 读取手机通讯录：每个号码一条（去掉空格、横线和 +86 前缀，重复号码只取一次）
 */
public class ContentAddrUtils {

    public static List<AddrEntity> getAllContacts(Context context) {
        List<AddrEntity> list = new ArrayList<AddrEntity>();
        Set<String> phones = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: display name, then number.
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                if (phone == null) {
                    continue;
                }
                // Whitespace and hyphens go before the +86 check, so +86 138-0000-0000 becomes
                // 13800000000.
                phone = phone.replaceAll("[\\s-]", "");
                if (phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                // The set keeps the first contact seen for a number and skips later ones with the
                // same number; a bare +86 leaves an empty string, which is dropped.
                if (phone.length() > 0 && phones.add(phone)) {
                    list.add(new AddrEntity(name == null ? phone : name, phone));
                }
            }
        } catch (Exception e) {
            LogUtils.error("ContentAddrUtils", "读取通讯录失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
