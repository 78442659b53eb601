// Stand-in for the remote gamecore-plugin's CGApiConfigProtocol (the plugin can't be had): keeps the context the
// API config was set from.
package com.alibaba.cloudgame.plugins;

import android.content.Context;

import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;

public class ApiConfigStandIn implements CGApiConfigProtocol {
    Context mConfigContext;

    @Override
    public void setConfigData(Context context) {
        mConfigContext = context;
    }
}
