package com.alibaba.cloudgame.service.protocol;

/**
 * Start of the EMAS plugin for a bizId.
 */
public interface CGEmasInitProtocol {
    void init(String bizId);
}
