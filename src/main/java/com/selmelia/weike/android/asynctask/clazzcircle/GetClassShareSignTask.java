/*
 * Loads the sign-in list for one share in a group. The response's signDto object supplies the
 * signed and unsigned counts and a list of users, each turned into a SignItem with a name and a
 * sign status. The three values are packed into an Object array in a fixed order, and callers must
 * unpack them by position.
 */
package com.selmelia.weike.android.asynctask.clazzcircle;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity.SignItem;
import com.selmelia.weike.android.asynctask.MAbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassShareSignTask extends MAbstractTask<Object[]>{
    
    public GetClassShareSignTask(Context context) {
        super(context);
        this.setProgressDialog(new NewProgressDialog(context));
    }

    @Override
    protected Result<Object[]> onHttpRequest(Object... params) {
        // Params are (LoginedUser, group id, share id, owner type Integer), cast before the try,
        // so bad params throw rather than yield a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String groupId = (String) params[1];
        String shareId = (String) params[2];
        int ownerType = (Integer) params[3];
        
        Result<Object[]> result = null;
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("groupId", groupId);
        paramsMap.put("shareId", shareId);
        // Unlike SignTask, the owner type here is supplied by the caller rather than read from the
        // logged-in user, and no user id is sent.
        paramsMap.put("ownerType", String.valueOf(ownerType));
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getSignList.htm", paramsMap, loginedUser.getTicket());
            if (!Validators.isEmpty(retStr)) {
                JSONObject obj = new JSONObject(retStr);
                String isSuccess = obj.getString("success");
                if ("1".equals(isSuccess)) {
                    List<SignItem> signItemList = new ArrayList<ClassShareSignActivity.SignItem>();
                    // Layout: index 0 is the signed count, 1 the unsigned count, 2 the List of
                    // SignItem; for example, counts 3 and 2 give {3, 2, list}.
                    Object[] retData = new Object[3];
                    
                    JSONObject signDto = JsonUtils.getJSONObject(obj, "signDto");
                    JSONArray signList = JsonUtils.getJSONArray(signDto, "signList");
                    int signCount = JsonUtils.getInt(signDto, "signCount");
                    int unsignCount = JsonUtils.getInt(signDto, "unsignCount");
                    // The list length is read once into n.
                    for (int i = 0, n = signList.length(); i < n; i++) {
                        JSONObject object = signList.getJSONObject(i);

                        SignItem signItem = new SignItem();
                        signItem.name = JsonUtils.getString(object, "username");
                        // signStatus is stored as the raw int from the JSON.
                        signItem.isSign = JsonUtils.getInt(object, "signStatus");
                        // Every item gets the requested owner type, not a per-user type from the
                        // JSON.
                        signItem.userType = UserType.valueOf(ownerType);
                            
                        signItemList.add(signItem);
                    }
                    
                    //count
                    retData[0] = signCount;
                    retData[1] = unsignCount;
                    retData[2] = signItemList;
                    
                    // On success the server message is also read with getString, so a reply
                    // without "message" throws. It then becomes the generic failure even when
                    // success is "1".
                    result = new Result<Object[]>(true, obj.getString("message"), retData);
                }else {
                    result = new Result<Object[]>(false, obj.getString("message"));
                }
                
            }else {
                result = new Result<Object[]>(false, "连接服务器失败");
            }
        }catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Result<Object[]>(false, "请求异常");
        }
        return result;
    }
}
