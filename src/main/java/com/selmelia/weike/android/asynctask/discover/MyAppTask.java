/*
 * Fetches the user's app list from the server's getMyApps endpoint and turns each entry that has a
 * download URL into a map. Each map records whether that app's package is installed on the device.
 * The caller's list is shared with the task: its first or last creationTime becomes the paging
 * salt, and the new batch is then merged into it in place, at the front on a page-down event and
 * at the end otherwise. In each batch, installed apps come before uninstalled ones. Connection,
 * JSON and other request failures are returned as unsuccessful Results with a message rather than
 * thrown.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.util.ContextUtils;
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
 *
 * apppackage 对应 context中 getAllAvilibles
 *
 *
 */
public class MyAppTask extends AbstractTask {

    private Context context;
    private int eventType;

    /**
     * Owned by the caller and changed in place by doHttpRequest. It may be null, in which case no
     * salt is sent and nothing is merged.
     */
    private List<HashMap<String, Object>> myAppMapList;

    public MyAppTask(Context context, boolean isShowProgressDialog, int eventType,
                     List<HashMap<String, Object>> myAppMapList) {
        super(context, isShowProgressDialog);
        this.eventType = eventType;
        this.context = context;
        this.myAppMapList = myAppMapList;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // Precondition: the first Params must wrap a LoginedUser.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("device", "1");
        paramsMap.put("ticket", loginedUser.getTicket());

        // With a null or empty list, neither salt nor eventType is sent. PAGE_DOWN reads the first
        // element and any other event reads the last. Example: with creationTimes [500, 300, 100],
        // PAGE_DOWN sends salt "500" and other events send "100". A missing creationTime becomes
        // the string "null" through the string concatenation.
        if (myAppMapList != null && !myAppMapList.isEmpty()) {
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramsMap.put("salt",
                        myAppMapList.get(0).get("creationTime") + "");
                paramsMap.put("eventType", eventType + "");
            } else {
                paramsMap.put(
                        "salt",
                        myAppMapList.get(myAppMapList.size() - 1).get(
                                "creationTime") + "");
                paramsMap.put("eventType", eventType + "");
            }
        }

        Results result = null;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/app/getMyApps.htm",
                    paramsMap, loginedUser.getTicket());
            // An empty or null response body is treated as a connection failure.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // The success flag is compared as the string "1". Any other value returns the
                    // server's own message as the failure text.
                    if ("1".equals(obj.getString("success"))) {
                        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                        if (obj.has("myApps")) {
                            JSONArray array = obj.getJSONArray("myApps");
                            if (array != null) {
                                List<HashMap<String, Object>>
                                        isDownloadMapList =
                                        new ArrayList<HashMap<String, Object>>();
                                List<HashMap<String, Object>> noDownloadMapList = new ArrayList<HashMap<String, Object>>();
                                // Installed package names are read once, before the loop, and
                                // checked against each entry's appPackage.
                                List<String> packageNames = ContextUtils.getAllAvilibles(context);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject innerObj = array.getJSONObject(i);
                                    String downloadUrl = JsonUtils.getString(innerObj, "downloadUrl");
                                    // Entries without a download URL are left out of both lists.
                                    if (!Validators.isEmpty(downloadUrl)) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", innerObj.getString("id"));
                                        map.put("appPic", JsonUtils.getString(innerObj, "fullAppPic"));
                                        map.put("appName", innerObj.getString("appName"));
                                        map.put("remark", JsonUtils.getString(innerObj, "remark"));
                                        map.put("loginParam", JsonUtils.getString(innerObj, "loginParam"));
                                        map.put("appFixedValue", JsonUtils.getString(innerObj, "appFixedValue"));
                                        String appPackageName = JsonUtils.getString(innerObj, "appPackage");
                                        map.put("appPackage", appPackageName);
                                        map.put("appUrl", JsonUtils.getString(innerObj, "appUrl"));
                                        map.put("appSecondUrl", JsonUtils.getString(innerObj, "appSecondUrl"));
                                        map.put("downloadUrl", downloadUrl);
                                        // This creationTime is what the next call reads from
                                        // myAppMapList as its paging salt.
                                        map.put("creationTime", JsonUtils.getLong(innerObj, "creationTime"));
                                        boolean isDownload = packageNames.contains(appPackageName);

                                        map.put("isDownload", isDownload);
                                        if (isDownload) {
                                            isDownloadMapList.add(map);
                                        } else {
                                            noDownloadMapList.add(map);
                                        }
                                    }
                                }
                                // Installed apps go first and uninstalled ones second, each group
                                // keeping server order. Example: server order [A not installed, B
                                // installed, C not installed] gives [B, A, C].
                                mapList.addAll(isDownloadMapList);
                                mapList.addAll(noDownloadMapList);
                                if (myAppMapList != null) {
                                    if (EventTypeEnum.PAGE_DOWN.getValue() == eventType) {
                                        // Inserting at index 0 keeps the page-down batch at the
                                        // head, where the next page-down reads its salt.
                                        myAppMapList.addAll(0, mapList);
                                    } else {
                                        myAppMapList.addAll(mapList);
                                    }

                                }
                            }
                        }
                        // Only this batch is returned. A success response without myApps still
                        // succeeds, with an empty list.
                        result = new Results(true, null, mapList);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other exception, including one from the HTTP call, is returned as a generic
            // request-failure result.
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
