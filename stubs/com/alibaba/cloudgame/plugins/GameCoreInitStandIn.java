// Stand-in for the remote gamecore-plugin's CGGameCoreInitProtocol (the plugin can't be had): on init(bizId) it
// registers that bizId's game-core services, the way the plugin does.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.plugin_protocol.CGGameCoreInitProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;

public class GameCoreInitStandIn implements CGGameCoreInitProtocol {

    @Override
    public void init(String bizId) {
        GameCoreStandIn gameCore = new GameCoreStandIn(bizId);
        ZennoRioService.registerMultipInstanceService(bizId, CGGameCoreProtocol.class, gameCore);
        ZennoRioService.registerService(CGGameCoreProtocol.class, gameCore);
        ZennoRioService.registerMultipInstanceService(bizId, CGGameInfoProtocol.class, new GameInfoStandIn(bizId));
        ZennoRioService.registerMultipInstanceService(bizId, CGGamePadServerProtocol.class, new GamePadServerStandIn(bizId));
        ZennoRioService.registerMultipInstanceService(bizId, CGKeyboardMouseServerProtocol.class, new KeyboardMouseServerStandIn(bizId));
        ZennoRioService.registerMultipInstanceService(bizId, CGJSCoreProtocol.class, new JsCoreStandIn(bizId));
        ZennoRioService.registerMultipInstanceService(bizId, CGHttpRequestProtocol.class, new HttpRequestStandIn(bizId));
    }
}
