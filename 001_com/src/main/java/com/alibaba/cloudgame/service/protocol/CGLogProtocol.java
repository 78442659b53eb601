package com.alibaba.cloudgame.service.protocol;

/**
 * Log sink of the SDK, registered globally in ZennoRioService. tag and subTag together name the
 * log line.
 */
public interface CGLogProtocol {
    void d(String tag, String subTag, String msg);

    void e(String tag, String subTag, String msg);

    void e(String tag, String subTag, String msg, Throwable t);

    void i(String tag, String subTag, String msg);

    void v(String tag, String subTag, String msg);

    void w(String tag, String subTag, String msg);

    void w(String tag, String subTag, Throwable t);

    boolean isGlobalSwitchOpenLog();

    boolean isOpenInputLog();
}
