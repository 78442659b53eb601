// Stand-in for the remote cg-crash-plugin's ICrashReporterProtocol (the plugin can't be had): keeps the SDK version
// crash collection was registered with, per bizId.
package com.alibaba.cloudgame.plugins;

import android.content.Context;

import com.alibaba.cloudgame.service.protocol.crash.ICrashReporterProtocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReporterStandIn implements ICrashReporterProtocol {
    final Map<String, String> mSdkVersionByBizId = new ConcurrentHashMap<>();

    @Override
    public void initialize(Context context, String bizId, String sdkVersion) {
        mSdkVersionByBizId.put(bizId, sdkVersion);
    }
}
