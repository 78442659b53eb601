/*
 * Answers a bizId's game session, region code and list of control layouts; CGGlobalUtils reads the
 * region code from here.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.gamepad.CGControlConfig;

import java.util.List;

/**
 * Per-bizId facts of the running game.
 */
public interface CGGameInfoProtocol {
    List<CGControlConfig> getControlConfigList();

    String getGameSession();

    String getRegionCode();
}
