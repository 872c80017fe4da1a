// Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served): the message of a share (title,
// description, thumbnail bytes and the shared web page).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
