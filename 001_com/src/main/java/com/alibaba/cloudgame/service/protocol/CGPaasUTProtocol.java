package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Per-bizId analytics: chain ids per chain type, the game id and app key, and custom events.
 */
public interface CGPaasUTProtocol {
    String getChainId(String chainType);

    String getChainIdType();

    void putChainId(String chainType);

    void putChainId(String chainType, String chainId);

    void refreshAppKey(String appKey);

    void setGameId(String gameId);

    void trackCustomEvent(String chainType, String action, String type, Map<String, Object> params);
}
