/*
 * Fetches the groups a user belongs to and maps each JSON entry to a Clazz for the address book.
 * doHttpRequest posts the user id and ticket and parses "groupList" on success. Every failure is
 * folded into a Results carrying a message, the same shape the other Results-based tasks use.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.SubjectEnum;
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
 * 获取通讯录班级
 */
public class AddressBookClazzTask extends AbstractTask
{

    public AddressBookClazzTask(Context ctx, boolean isShowProgressDialog)
    {
        super(ctx, isShowProgressDialog);
    }

    /**
     * Only params[0], the LoginedUser, is read. Its cast and getters run before the try, so a
     * missing or null user throws rather than returning a failed Results.
     */
    @Override
    protected Results doHttpRequest(Params... params)
    {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Results result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        try
        {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getGroupListByUserId.htm", paramsMap,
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
                    // Only a "success" value of "1" counts. A missing "success" or "groupList"
                    // throws JSONException and falls into the bad-data branch.
                    if ("1".equals(success))
                    {
                        JSONArray objectClazzList = obj.getJSONArray("groupList");
                        List<Clazz> clazzList = new ArrayList<>();
                        for (int i = 0; i < objectClazzList.length(); i++)
                        {
                            JSONObject objectClazz = objectClazzList.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(JsonUtils.getString(objectClazz, "id"));
                            // The owner id comes from the logged-in user, not from the reply, so
                            // every Clazz in the list carries the same user id.
                            clazz.setUserId(loginedUser.getUserId());
                            clazz.setClazzIconUrl(JsonUtils.getString(objectClazz, "logoPath"));
                            clazz.setName(JsonUtils.getString(objectClazz, "name"));
                            clazz.setSchoolName(JsonUtils.getString(objectClazz, "schoolName"));
                            // The raw subjectCode is turned into a display name through
                            // SubjectEnum before it is stored; the code itself is not kept on the
                            // Clazz.
                            String subCode = JsonUtils.getString(objectClazz, "subjectCode");
                            String subject = SubjectEnum.getNameValue(subCode);
                            clazz.setSubjectName(subject);
                            clazzList.add(clazz);
                        }
                        result = new Results(true, null, clazzList);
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
            // Any exception other than JSONException, for example from the HTTP call, ends here
            // with a fixed message and is not logged.
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
