/*
 * Keeps an in-memory list of allowed domains, which a background task refreshes from the server
 * and which checkInList tests URLs against. The list starts empty, so every check is false until a
 * download has succeeded.
 */
package com.selmelia.weike.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.net.Uri;

import com.selmelia.weike.android.entity.LoginedUser;

/**
 * 网页资源域名白名单：从服务器下载域名列表（/whiteList/getWhiteList.json，应答字段 whiteList[]），
 * 地址的域名等于或属于列表中的域名时视为在名单内
 */
public class WhiteListUtils {

    private static final String TAG = WhiteListUtils.class.getSimpleName();

    /**
     * A copy-on-write list lets checkInList iterate while the download thread replaces entries.
     */
    private static final CopyOnWriteArrayList<String> DOMAINS = new CopyOnWriteArrayList<String>();

    public static boolean checkInList(String url) {
        if (url == null || DOMAINS.isEmpty()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : DOMAINS) {
            // The dot makes matching work label by label: a subdomain of a listed domain matches,
            // but a host that only ends in the same characters, without a dot before them, does
            // not.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 后台下载白名单
     */
    public static void downloadListData(Context context, final LoginedUser loginedUser) {
        // Without a user or its site config, nothing is scheduled and the old list stays.
        if (loginedUser == null || loginedUser.getWebsiteConfig() == null) {
            return;
        }
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", loginedUser.getUserId());
                params.put("ticket", loginedUser.getTicket());
                String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/whiteList/getWhiteList.json", params, loginedUser.getTicket());
                if (ret == null || ret.length() == 0) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(ret);
                    // An empty reply, a success field other than "1", a missing whiteList or a
                    // parse error each leave the current list untouched.
                    if (!"1".equals(JsonUtils.getString(json, "success"))) {
                        return;
                    }
                    JSONArray array = JsonUtils.getJSONArray(json, "whiteList");
                    if (array == null) {
                        return;
                    }
                    List<String> domains = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String domain = array.optString(i, "").trim().toLowerCase();
                        if (domain.length() > 0) {
                            domains.add(domain);
                        }
                    }
                    // Adding the new entries first and then removing the old ones means the list
                    // never passes through empty while readers use it. An empty whiteList array
                    // clears it.
                    DOMAINS.addAllAbsent(domains);
                    DOMAINS.retainAll(domains);
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
            }
        });
    }
}
