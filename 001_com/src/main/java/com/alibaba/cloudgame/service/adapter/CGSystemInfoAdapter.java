/*
 * Collects key-value entries from any thread into one synchronized map and hands out that same
 * live map, not a copy.
 */
package com.alibaba.cloudgame.service.adapter;

import android.content.Context;

import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.ut.device.UTDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared system-info map, registered globally. Once the SDK has its context, the map also
 * holds the device's "utdid".
 */
public class CGSystemInfoAdapter implements CGSystemInfoProtocol {
    /**
     * Single calls are synchronized, but iterating over the returned map needs a synchronized
     * block on it.
     */
    private final Map<String, Object> systemInfoMap = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public void addParam(String key, Object value) {
        systemInfoMap.put(key, value);
    }

    @Override
    public void addParams(Map<String, Object> params) {
        systemInfoMap.putAll(params);
    }

    @Override
    public Map<String, Object> getSystemInfoMap() {
        Context context = ContextUtil.getContext();
        // The utdid is filled in lazily, only once a context exists and only if no caller has
        // already put a "utdid" entry.
        if (context != null && !systemInfoMap.containsKey("utdid")) {
            systemInfoMap.put("utdid", UTDevice.getUtdid(context));
        }
        return systemInfoMap;
    }
}
