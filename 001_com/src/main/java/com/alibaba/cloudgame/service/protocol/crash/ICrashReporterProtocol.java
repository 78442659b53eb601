package com.alibaba.cloudgame.service.protocol.crash;

import android.content.Context;

/**
 * Crash collection of the crash plugin.
 */
public interface ICrashReporterProtocol {
    void initialize(Context context, String bizId, String sdkVersion);
}
