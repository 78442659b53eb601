/*
 * Stores credentials and a region per appKey for the whole process, plus a flag for whether the JS
 * core has finished starting.
 */
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGGlobalInfo;

import java.util.List;

/**
 * Process-wide credentials per appKey and the JS core state.
 */
public interface CGGlobalInfoProtocol {
    List<String> getAllAppKey();

    CGGlobalInfo getGlobalInfo(String appKey);

    boolean getJsCoreInitFinish();

    void setJsCoreInitFinish(boolean jsCoreInitFinish);

    /**
     * CGGlobalUtils.updateGlobalInfo passes a null region when the bizId has no CGGameInfoProtocol
     * registered.
     */
    void updateGlobalInfo(String appKey, String secretKey, String securityToken, String region);
}
