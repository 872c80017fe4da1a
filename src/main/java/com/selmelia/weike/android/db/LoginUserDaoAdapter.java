/*
 * Remembers accounts that have logged in, grouped by region and keyed by username, with the most
 * recently saved account first. addLoginUser and modifyLoginUser both delete any existing row for
 * the region and username, then append a fresh row stamped with the current time, which moves the
 * account to the top.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.LoginUser;

import java.util.List;

/**
 * 登录过的账号(login_user)：ref_id为区域，item_id为用户名，最近登录的排在前面
 */
public class LoginUserDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "login_user";
    }

    public List<LoginUser> getLoginUsers(String regionId) {
        // Ordered by sort_time, so the newest save comes first.
        return findList(LoginUser.class, "ref_id=?", args(regionId), "sort_time DESC");
    }

    public LoginUser getLoginUser(String regionId, String username) {
        return findOne(LoginUser.class, "ref_id=? AND item_id=?", args(regionId, username), null);
    }

    public void addLoginUser(LoginUser loginUser) {
        modifyLoginUser(loginUser);
    }

    /**
     * 保存账号(同区域同用户名的替换)，并排到最前
     */
    public void modifyLoginUser(LoginUser loginUser) {
        if (loginUser == null) {
            return;
        }
        JSONObject json = json(loginUser);
        String regionId = str(json, "regionId");
        String username = str(json, "username");
        // Removing first keeps one row per region and username and lets the fresh timestamp decide
        // the order.
        remove("ref_id=? AND item_id=?", args(regionId, username));
        // The owner is empty, so accounts are not split by app user; the username is what item_id
        // matches and the region is what ref_id matches.
        append(loginUser, "", username, regionId, 0, 0, System.currentTimeMillis());
    }
}
