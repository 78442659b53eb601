package com.alibaba.cloudgame.service.protocol.jsbridge;

import android.content.Context;

/**
 * The JS runtime environment shared by the bizIds.
 */
public interface CGJSRuntimeEnvProtocol {
    void initContext(Context context);

    void refreshJSRuntimeEnv(String bizId);
}
