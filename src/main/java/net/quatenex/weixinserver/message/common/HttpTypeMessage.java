/*
 * Requests and notices reuse the whole HttpTypeResponse wire format, so getParamsJson returns the
 * same JSON string that getReturnJson holds.
 */
package net.quatenex.weixinserver.message.common;

/**
 * JSON参数的请求/通知消息(httptype)，消息体与 HttpTypeResponse 相同：int 字节数 + UTF-8 JSON
 */
public abstract class HttpTypeMessage extends HttpTypeResponse {

    public HttpTypeMessage() {
    }

    public HttpTypeMessage(String paramsJson) {
        super(paramsJson);
    }

    public String getParamsJson() {
        return getReturnJson();
    }
}
