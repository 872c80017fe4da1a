// Stand-in for the Xiaomi MiPush SDK (not served): the log sink the app may give to
// com.xiaomi.mipush.sdk.Logger.setLogger; the stand-in client logs its calls through it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
