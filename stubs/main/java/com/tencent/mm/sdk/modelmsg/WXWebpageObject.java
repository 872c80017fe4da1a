// Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served): the web page object of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
