/*
 * Keeps one CGGlobalInfo record per app key plus a JS core readiness flag. Every map read and
 * write runs under a lock on the map itself. As a result, the key listing and updateGlobalInfo's
 * check-then-update or insert never interleave. The readiness flag is read and written without
 * that lock.
 */
package com.alibaba.cloudgame.base.global;

import com.alibaba.cloudgame.service.model.CGGlobalInfo;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalInfoStore implements CGGlobalInfoProtocol {
    private final Map<String, CGGlobalInfo> globalInfoMap = new ConcurrentHashMap<>();
    private boolean jsCoreInitFinish = false;

    @Override
    public List<String> getAllAppKey() {
        synchronized (globalInfoMap) {
            List<String> appKeys = new ArrayList<>();
            // Collects each record's getAk value rather than the map key, in the map's iteration
            // order.
            for (Map.Entry<String, CGGlobalInfo> entry : globalInfoMap.entrySet()) {
                appKeys.add(entry.getValue().getAk());
            }
            return appKeys;
        }
    }

    @Override
    public CGGlobalInfo getGlobalInfo(String appKey) {
        synchronized (globalInfoMap) {
            return globalInfoMap.get(appKey);
        }
    }

    @Override
    public boolean getJsCoreInitFinish() {
        return jsCoreInitFinish;
    }

    @Override
    public void setJsCoreInitFinish(boolean jsCoreInitFinish) {
        this.jsCoreInitFinish = jsCoreInitFinish;
    }

    @Override
    public void updateGlobalInfo(String appKey, String secretKey, String securityToken, String region) {
        synchronized (globalInfoMap) {
            // An existing key is updated in place, so callers already holding that CGGlobalInfo
            // from getGlobalInfo see the new values. An unknown key gets a new record.
            if (globalInfoMap.containsKey(appKey)) {
                CGGlobalInfo globalInfo = globalInfoMap.get(appKey);
                globalInfo.updateInfo(secretKey, securityToken, region);
            } else {
                globalInfoMap.put(appKey, new CGGlobalInfo(appKey, secretKey, securityToken, region));
            }
        }
    }
}
