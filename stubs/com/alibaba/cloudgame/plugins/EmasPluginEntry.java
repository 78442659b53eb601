/*
 * Stand-in for the entry of the remote plugin "emas-plugin": the agileplugin framework loads this class by the name that the
 * update answer gives (LocalPluginServer) and creates it when it installs the plugin.
 */
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGEmasInitProtocol;

public class EmasPluginEntry {
    public EmasPluginEntry() {
        ZennoRioService.registerService(CGEmasInitProtocol.class, new EmasInitStandIn());
    }
}
