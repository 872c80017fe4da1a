/*
 * Loads one level of a school's address book: the sub-departments and the users of a given
 * department. doHttpRequest posts the school id, department id and ticket. On success it builds a
 * SchoolContactElement holding the school id it was given plus a department list and a user list,
 * and wraps it in a Results. Failures become a Results with a message instead.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Department;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取学校通讯录
 */
public class AddressBookSchoolTask extends AbstractTask
{

    public AddressBookSchoolTask(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    /**
     * The params come in this order: params[0] the LoginedUser, params[1] the school id, params[2]
     * the department id. Each is cast before the try, so a short array or a wrong type throws
     * instead of returning a failed Results.
     */
    @Override
    protected Results doHttpRequest(Params... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        String schoolId = (String)params[1].getObject();
        String deptId = (String)params[2].getObject();
        Results result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("deptId", deptId);
        paramsMap.put("schoolId", schoolId);
        paramsMap.put("ticket", loginedUser.getTicket());

        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/deptList.htm", paramsMap,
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
                        SchoolContactElement sce = new SchoolContactElement();

                        List<Department> deptList = new ArrayList<>();
                        // Both "depts" and "users" are optional. When a key is missing, the
                        // matching list stays empty rather than the whole call failing, so a reply
                        // with neither key gives a success with two empty lists.
                        if (obj.has("depts"))

                        {
                            JSONArray objectDept = obj.getJSONArray("depts");
                            for (int i = 0; i < objectDept.length(); i++)
                            {
                                // This uses get(i) with a cast rather than getJSONObject. An
                                // element that is not an object therefore throws
                                // ClassCastException, which skips the JSONException handler and
                                // ends in the generic request-failure message.
                                JSONObject deptObj = (JSONObject)objectDept.get(i);
                                Department dept = new Department();
                                dept.setDeptId(JsonUtils.getString(deptObj, "id"));
                                dept.setDeptName(JsonUtils.getString(deptObj, "name"));
                                dept.setDeptNum(JsonUtils.getInt(deptObj, "userCount"));
                                deptList.add(dept);
                            }
                        }

                        List<EtohUser> userList = new ArrayList<>();
                        if (obj.has("users"))
                        {
                            JSONArray objectUser = obj.getJSONArray("users");
                            for (int i = 0; i < objectUser.length(); i++)
                            {
                                JSONObject deptUser = (JSONObject)objectUser.get(i);
                                EtohUser uInfo = new EtohUser();
                                // This endpoint names its user fields id, realName and avatarurl,
                                // unlike the friend and class lists, which use userId, name and
                                // headIconUrl.
                                uInfo.setUserId(JsonUtils.getString(deptUser, "id"));
                                uInfo.setName(JsonUtils.getString(deptUser, "realName"));
                                uInfo.setHeadIconUrl(JsonUtils.getString(deptUser, "avatarurl"));
                                userList.add(uInfo);
                            }
                        }

                        // The school id is echoed from the caller's input, not read from the
                        // reply.
                        sce.setSchoolId(schoolId);
                        sce.setDeptList(deptList);
                        sce.setUserList(userList);

                        result = new Results(true, null, sce);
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
