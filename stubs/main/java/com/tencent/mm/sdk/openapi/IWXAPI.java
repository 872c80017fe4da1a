// Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served): the API handle made by
// WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
