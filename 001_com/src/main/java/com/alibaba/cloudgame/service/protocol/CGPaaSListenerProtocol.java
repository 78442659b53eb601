/*
 * Keeps the host's CGPaaSListeners for one bizId and passes the SDK's events on to them.
 */
package com.alibaba.cloudgame.service.protocol;

/**
 * Per-bizId event dispatch to the host's CGPaaSListeners.
 */
public interface CGPaaSListenerProtocol {
    boolean addListener(CGPaaSListener cgPaaSListener);

    boolean removeListener(CGPaaSListener cgPaaSListener);

    void clearData();

    /**
     * The argument order differs from CGPaaSListener.onGameEvent: methodLevel comes second here
     * and last there.
     */
    void onListener(String handlerId, String methodLevel, String type, String code, Object msg);
}
