// Stand-in for the remote gamecore-plugin's CGJSRuntimeEnvProtocol (the plugin can't be had): keeps the context and
// the bizId whose JS runtime environment was refreshed.
package com.alibaba.cloudgame.plugins;

import android.content.Context;

import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;

public class JsRuntimeEnvStandIn implements CGJSRuntimeEnvProtocol {
    Context mContext;
    String mRefreshedBizId;

    @Override
    public void initContext(Context context) {
        mContext = context;
    }

    @Override
    public void refreshJSRuntimeEnv(String bizId) {
        mRefreshedBizId = bizId;
    }
}
