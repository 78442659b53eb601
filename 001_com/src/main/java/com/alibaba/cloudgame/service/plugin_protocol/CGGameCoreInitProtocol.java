package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Start of the game-core plugin for a bizId: registers the bizId's game services.
 */
public interface CGGameCoreInitProtocol {
    void init(String bizId);
}
