/*
 * Loads the members of one class group, sorted by owner type, and returns them as a list of
 * UserType with one entry per UserOwnerTypeEnum constant, in that enum's order. doHttpRequest
 * first parses each group from "user4OwnerTypeList" into a map keyed by owner type. It then walks
 * the enum to build the ordered list, filling any type the server left out with an empty
 * placeholder. Within a group, users flagged as head masters are moved to the front, and failures
 * of any kind come back as a Results with a message.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserType;
import com.selmelia.weike.android.enums.UserOwnerTypeEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级通讯录
 */
public class ClazzAddressBookTask extends AbstractTask
{

    public ClazzAddressBookTask(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    /**
     * Both the LoginedUser and the group id come from params[0]: the user is its object and the
     * group id is its message text. No other Params entry is read.
     */
    @Override
    protected Results doHttpRequest(Params... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        String groupId = params[0].getMessage();
        Results result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("ticket", loginedUser.getTicket());
        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getUserInGroup.htm", paramsMap,
                    loginedUser.getTicket());
            if (StringUtils.isEmpty(ret))
            {
                result = new Results(false,"连接服务器失败");
            }
            else
            {
                LogUtils.debug("debug.out", ret);
                try
                {
                    JSONObject obj = new JSONObject(ret);
                    String success = obj.getString("success");
                    if ("1".equals(success))
                    {
                        List<UserType> userTypeList = new LinkedList<UserType>();
                        Map<Integer, UserType> userTypeMap = new HashMap<Integer, UserType>();
                        // A missing "user4OwnerTypeList", or a group without "userList", throws
                        // JSONException and the whole call fails with the bad-data message.
                        JSONArray jsonUserTypeList = obj.getJSONArray("user4OwnerTypeList");
                        for (int i = 0; i < jsonUserTypeList.length(); i++)
                        {
                            JSONObject objectClass = jsonUserTypeList.getJSONObject(i);
                            UserType userType = new UserType();
                            userType.setOwnerType(JsonUtils.getInt(objectClass, "ownerType"));
                            userType.setOwnerName(JsonUtils.getString(objectClass, "name"));
                            JSONArray objectUserList = objectClass.getJSONArray("userList");
                            List<EtohUser> userList = new ArrayList<>();
                            for (int j = 0; j < objectUserList.length(); j++)
                            {
                                Object element = objectUserList.get(j);
                                // Elements that are not JSON objects, such as plain strings or
                                // numbers, are skipped rather than failing the group.
                                if(!(element instanceof JSONObject)) {
                                    continue;
                                }
                                JSONObject objectUser = (JSONObject) element;
                                EtohUser user = new EtohUser();
                                user.setUserId(JsonUtils.getString(objectUser, "userId"));
                                user.setName(JsonUtils.getString(objectUser, "name"));
                                user.setHeadIconUrl(JsonUtils.getString(objectUser, "headIconUrl"));
                                // Each user's owner type is taken from the enclosing group object,
                                // not from the user entry, so every user in a group shares the
                                // group's type.
                                user.setOwnerType(JsonUtils.getInt(objectClass, "ownerType"));
                                // Only a hasLogin of exactly 1 counts as logged in; 0 or any other
                                // number reads as false.
                                user.setHasLogin(JsonUtils.getInt(objectUser, "hasLogin") == 1);
                                // The sub-info field depends on the type: 1 reads parentName, 2
                                // subjectName and 3 childName. For example, a user in a type-2
                                // group gets its subjectName, while any other type leaves sub-info
                                // unset.
                                switch (user.getOwnerType())
                                {
                                    case 1:
                                        user.setSubInfo(JsonUtils.getString(objectUser, "parentName"));
                                        break;
                                    case 2:
                                        user.setSubInfo(JsonUtils.getString(objectUser, "subjectName"));
                                        break;
                                    case 3:
                                        user.setSubInfo(JsonUtils.getString(objectUser, "childName"));
                                        break;
                                    // 不是以上类型,就不显示
                                    default:
                                        break;
                                }
                                user.setIsHeadMaster(JsonUtils.getInt(objectUser, "isBZR"));
                                // Each head master is inserted at index 0, so several head masters
                                // end up in reverse arrival order ahead of everyone else. For
                                // example, entries A (isBZR 1), B (0) and C (1) give the order [C,
                                // A, B].
                                if (user.getIsHeadMaster() == 1)
                                {
                                    userList.add(0, user);
                                }
                                else
                                {
                                    userList.add(user);
                                }
                            }
                            userType.setUserList(userList);
                            // If two groups share an owner type, the later one replaces the
                            // earlier in the map, so only the last one survives.
                            userTypeMap.put(userType.getOwnerType(), userType);
                        }
                        // Walking the enum fixes both the order and the count of the output. Types
                        // the server omitted get an empty UserType named by the enum description,
                        // and groups whose owner type matches no enum value never reach the
                        // result.
                        for (UserOwnerTypeEnum userOwnerType : UserOwnerTypeEnum.values())
                        {
                            UserType userType = userTypeMap.get(userOwnerType.getValue());
                            if (userType == null)
                            {
                                userType = new UserType();
                                userType.setOwnerType(userOwnerType.getValue());
                                userType.setOwnerName(userOwnerType.getDescription());
                                userType.setUserList(new ArrayList<>());
                                userTypeList.add(userType);
                            }
                            else
                            {
                                userTypeList.add(userType);
                            }
                        }
                        result = new Results(true, null, userTypeList);
                    }
                    else
                    {
                        result = new Results(false, obj.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e)
        {
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
