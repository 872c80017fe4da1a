// Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served): the "send message to WeChat"
// request; checkArgs applies the SDK's limits (thumbnail at most 32 KB, a web page URL of at most
// 10 KB characters).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        private static final int MAX_THUMB_LENGTH = 32 * 1024;
        private static final int MAX_URL_LENGTH = 10 * 1024;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        public Req() {
        }

        public boolean checkArgs() {
            if (message == null || message.mediaObject == null) {
                return false;
            }
            if (message.thumbData != null && message.thumbData.length > MAX_THUMB_LENGTH) {
                return false;
            }
            String url = message.mediaObject.webpageUrl;
            return url != null && url.length() > 0 && url.length() <= MAX_URL_LENGTH;
        }
    }
}
