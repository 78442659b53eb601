/*
 * Stand-in for the entry of the remote plugin "gamecore-plugin": the agileplugin framework loads this class by the name that the
 * update answer gives (LocalPluginServer) and creates it when it installs the plugin.
 */
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.plugin_protocol.CGGameCoreInitProtocol;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGTimestampProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;
import com.alibaba.cloudgame.service.protocol.monitor.CGMonitorConfigProtocol;

public class GameCorePluginEntry {
    public GameCorePluginEntry() {
        ZennoRioService.registerService(CGGameCoreInitProtocol.class, new GameCoreInitStandIn());
        ZennoRioService.registerService(CGApiConfigProtocol.class, new ApiConfigStandIn());
        ZennoRioService.registerService(CGJSRuntimeEnvProtocol.class, new JsRuntimeEnvStandIn());
        ZennoRioService.registerService(CGTimestampProtocol.class, new TimestampStandIn());
        ZennoRioService.registerService(CGMonitorConfigProtocol.class, new MonitorConfigStandIn());
    }
}
