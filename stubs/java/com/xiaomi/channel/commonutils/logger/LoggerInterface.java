// Stand-in for Xiaomi push (com.xiaomi.channel.commonutils.logger): a log sink the app hands to Logger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
