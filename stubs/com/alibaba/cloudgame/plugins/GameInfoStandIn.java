// Stand-in for the remote game-core plugin's CGGameInfoProtocol (the plugin can't be had): it
// answers from the session that the bizId's game core stand-in prepared.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.gamepad.CGControlConfig;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;

import java.util.ArrayList;
import java.util.List;

public class GameInfoStandIn implements CGGameInfoProtocol {
    private final String mBizId;

    public GameInfoStandIn(String bizId) {
        mBizId = bizId;
    }

    private GameCoreStandIn core() {
        CGGameCoreProtocol core = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
        return core instanceof GameCoreStandIn ? (GameCoreStandIn) core : null;
    }

    @Override
    public String getGameSession() {
        GameCoreStandIn core = core();
        return core != null ? core.mGameSession : "";
    }

    @Override
    public String getRegionCode() {
        GameCoreStandIn core = core();
        return core != null && core.mPrepareObj != null && core.mPrepareObj.region != null ? core.mPrepareObj.region : "";
    }

    @Override
    public List<CGControlConfig> getControlConfigList() {
        // One controller configuration per controller id the session was prepared with.
        List<CGControlConfig> configList = new ArrayList<>();
        GameCoreStandIn core = core();
        if (core != null && core.mPrepareObj != null && core.mPrepareObj.controllerIds != null) {
            for (Integer controllerId : core.mPrepareObj.controllerIds) {
                CGControlConfig config = new CGControlConfig();
                config.controllerId = controllerId;
                configList.add(config);
            }
        }
        return configList;
    }
}
