/*
 * Stand-in for the entry of the remote plugin "acgse-plugin": the agileplugin framework loads this class by the name that the
 * update answer gives (LocalPluginServer) and creates it when it installs the plugin.
 */
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

public class AcgsePluginEntry {
    public AcgsePluginEntry() {
        for (String bizId : ZennoRioService.getAllBizIds()) {
            ZennoRioService.registerMultipInstanceService(bizId, CGISVProtocol.class, new IsvStandIn(bizId));
        }
    }
}
