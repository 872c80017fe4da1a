/*
 * Reads saved login accounts for a region and fills the local user table with users it lacks. Both
 * methods go through DBManager DAO adapters. addNotExistUserByUserIds also calls
 * SzxyHttpUtils.queryUsers and blocks the calling thread until the request returns.
 */
package com.selmelia.weike.android.model.user;

import android.content.Context;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.SzxyHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户相关：区域最近登录的账号；本地没有资料的用户从服务器补取
 */
public class UserModel {

    private final Context context;

    public UserModel(Context context) {
        this.context = context;
    }

    /**
     * 区域中最近登录的账号，没有时为该区域的空账号(用户名为空，不自动登录)
     */
    public LoginUser getLoginUser(String regionId) {
        List<LoginUser> users = DBManager.getLoginUserDaoAdapter().getLoginUsers(regionId);
        // With no saved account, returns a new LoginUser carrying only the region id. Otherwise
        // returns the first entry in the order the DAO gives.
        if (users == null || users.isEmpty()) {
            LoginUser loginUser = new LoginUser();
            loginUser.setRegionId(regionId);
            return loginUser;
        }
        return users.get(0);
    }

    /**
     * userIds为逗号分隔的用户ID，本地没有的从服务器取回保存(在调用线程中请求)
     */
    public void addNotExistUserByUserIds(LoginedUser loginedUser, String userIds) {
        if (loginedUser == null || userIds == null || userIds.trim().length() == 0) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        // Splits on commas, trims each part and drops blanks, so " 12, ,34" gives [12, 34].
        // Duplicate ids are not removed.
        for (String id : Arrays.asList(userIds.split(","))) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        // Keeps only the ids absent from the local table. If none remain, no request is made.
        ids.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(ids));
        if (ids.isEmpty()) {
            return;
        }
        List<EtohUser> users = SzxyHttpUtils.queryUsers(loginedUser, ids.toArray(new String[ids.size()]));
        if (users != null && !users.isEmpty()) {
            DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
        }
    }
}
