package com.alibaba.cloudgame.service.protocol.monitor;

import java.util.Map;

/**
 * Decides which monitor logs are left out.
 */
public interface CGMonitorConfigProtocol {
    boolean isFilterMonitor(Map<String, String> args);
}
