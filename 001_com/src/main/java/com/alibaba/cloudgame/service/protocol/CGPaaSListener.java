package com.alibaba.cloudgame.service.protocol;

/**
 * The host's listener for SDK events.
 */
public interface CGPaaSListener {
    void onGameEvent(String handlerId, String type, String code, Object msg, String methodLevel);
}
