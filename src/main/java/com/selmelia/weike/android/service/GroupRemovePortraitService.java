/*
 * Service that, on a start intent carrying isEnd, picks the group's new avatar address from the
 * cache and broadcasts a member-removal request with it to the message client service, then stops.
 * Starts without isEnd do nothing.
 */
package com.selmelia.weike.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.List;

/**
 * 群聊删人（少于九人时）：群设置页为每个成员头像各启动一次，带 isEnd 的最后一次经 MsgClientService 发出删人请求，
 * 新群头像取缓存 "portrait"+群id 中排在最前（群主）的头像地址；结果由 MsgClient 以 ACTION_GROUP_PORTRAIT_DELETE_UPLOAD 广播
 */
public class GroupRemovePortraitService extends Service {
    private static final String TAG = "GroupRemovePortraitService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("isEnd", false)) {
            String toId = intent.getStringExtra("toId");
            EtohUser etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
            String icon = "";
            // The first non-empty URL in the cached list is used. If the cache holds no List, or
            // every entry is empty, icon stays an empty string and is sent that way.
            Object cached = CacheUtils.getObjectFromCache("portrait" + toId);
            if (cached instanceof List) {
                for (String url : (List<String>) cached) {
                    if (!Validators.isEmpty(url)) {
                        icon = url;
                        break;
                    }
                }
            }
            LogUtils.debug(TAG, "删除群成员，群：" + toId);
            Intent removeIntent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
            removeIntent.putExtra(MsgClientService.BROADCAST_TYPE, 6);
            removeIntent.putExtra("toId", toId);
            removeIntent.putExtra("etohUser", etohUser);
            removeIntent.putExtra("icon", icon);
            sendBroadcast(removeIntent);
            // stopSelf() without a start id ends the service even if other starts arrived after
            // this one.
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
