// Stand-in for the remote gamecore-plugin's CGMonitorConfigProtocol (the plugin can't be had): no filter
// configuration is served, so no monitor event is filtered.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.protocol.monitor.CGMonitorConfigProtocol;

import java.util.Map;

public class MonitorConfigStandIn implements CGMonitorConfigProtocol {

    @Override
    public boolean isFilterMonitor(Map<String, String> slsArgs) {
        return false;
    }
}
