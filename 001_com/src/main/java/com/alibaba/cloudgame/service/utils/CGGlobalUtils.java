package com.alibaba.cloudgame.service.utils;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;

/**
 * Keeps a bizId's credentials in the global CGGlobalInfoProtocol, with the region of the bizId's
 * game when one is known.
 */
public class CGGlobalUtils {

    public static void updateGlobalInfo(String bizId, String appKey, String secretKey, String securityToken) {
        CGGlobalInfoProtocol globalInfoProtocol = ZennoRioService.getService(CGGlobalInfoProtocol.class);
        if (globalInfoProtocol == null) {
            return;
        }
        CGGameInfoProtocol gameInfoProtocol = ZennoRioService.getMultipInstanceService(bizId, CGGameInfoProtocol.class);
        String region = gameInfoProtocol != null ? gameInfoProtocol.getRegionCode() : null;
        globalInfoProtocol.updateGlobalInfo(appKey, secretKey, securityToken, region);
    }
}
