// Stand-in for the HeyTap (OPPO) push SDK (not served): the callback the app hands to
// HeytapPushManager.register; the stand-in manager answers through it locally.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int errorCode, String msg);

    void onSetPushTime(int responseCode, String pushTime);
}
