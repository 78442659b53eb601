/*
 * Sends one "pluginReady" event for a bizId through the UT protocol registered for it, stamped
 * with the current time and process name, on the client chain "0".
 */
package com.alibaba.cloudgame;

import android.content.Context;

import com.alibaba.cloudgame.common.CloudGameUtils;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the moment all plugins of a bizId are ready, as one event of its CGPaasUTProtocol.
 */
public class CGEventUtil {

    public static void cgEventTrack(Context context, String bizId) {
        CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        // Without a UT protocol for the bizId nothing is sent and no error is raised.
        if (utProtocol == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", System.currentTimeMillis());
        params.put("processName", CloudGameUtils.getProcessName(context));
        utProtocol.trackCustomEvent("0", "pluginReady", "paas", params);
    }
}
