/*
 * Caches user profiles in the etoh_user table under each userId with an empty owner, so every
 * lookup here matches item_id alone. Writes go through addOrModifyEtohUsers. Each read method
 * calls getEtohUser or count once per id, so a batch of n ids costs n queries.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.EtohUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户资料缓存(etoh_user)，以userId为键，所有登录用户共用
 */
public class EtohUserDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "etoh_user";
    }

    /**
     * Null users and users without a userId are skipped. The userId passed to save is the value
     * getEtohUser later matches by item_id, and each record is stamped with the current time.
     */
    public void addOrModifyEtohUsers(EtohUser... users) {
        if (users == null) {
            return;
        }
        for (EtohUser user : users) {
            if (user != null && user.getUserId() != null) {
                save(user, "", user.getUserId(), null, 0, 0, System.currentTimeMillis());
            }
        }
    }

    /**
     * Copies the list into an array so both overloads share one null-skipping loop; a null list
     * does nothing.
     */
    public void addOrModifyEtohUsers(List<EtohUser> users) {
        if (users != null) {
            addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
        }
    }

    public EtohUser getEtohUser(String userId) {
        return findOne(EtohUser.class, "item_id=?", args(userId), null);
    }

    /**
     * 按传入顺序返回已缓存的用户
     */
    public List<EtohUser> getEtohUserLists(String[] userIds) {
        // The map is a LinkedHashMap, so values keep the first-seen order of userIds. Uncached ids
        // are dropped and a repeated id appears once; for example, {a, x, a} with only a cached
        // gives [a].
        return new ArrayList<EtohUser>(getEtohUsers(userIds).values());
    }

    public Map<String, EtohUser> getEtohUsers(String[] userIds) {
        Map<String, EtohUser> map = new LinkedHashMap<String, EtohUser>();
        // A null array yields an empty map, never null.
        if (userIds == null) {
            return map;
        }
        for (String userId : userIds) {
            EtohUser user = getEtohUser(userId);
            if (user != null) {
                map.put(userId, user);
            }
        }
        return map;
    }

    /**
     * userIds中已缓存的
     */
    public Set<String> getExistUserIds(Collection<String> userIds) {
        Set<String> exists = new HashSet<String>();
        if (userIds == null) {
            return exists;
        }
        for (String userId : userIds) {
            if (count("item_id=?", args(userId)) > 0) {
                exists.add(userId);
            }
        }
        return exists;
    }

    /**
     * userId到头像地址
     */
    public Map<String, String> getHeadIconMap(Collection<String> userIds) {
        Map<String, String> map = new HashMap<String, String>();
        if (userIds == null) {
            return map;
        }
        for (String userId : userIds) {
            EtohUser user = getEtohUser(userId);
            if (user != null) {
                // A cached user with no head icon still gets an entry, mapped to whatever
                // getHeadIconUrl returns.
                map.put(userId, user.getHeadIconUrl());
            }
        }
        return map;
    }

    public void updateUserHeadIcon(String userId, String headIconUrl) {
        // Only the headIconUrl field of the stored record changes.
        modifyField("item_id=?", args(userId), "headIconUrl", headIconUrl);
    }
}
