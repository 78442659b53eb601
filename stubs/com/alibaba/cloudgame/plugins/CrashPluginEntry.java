/*
 * Stand-in for the entry of the remote plugin "cg-crash-plugin": the agileplugin framework loads this class by the name that the
 * update answer gives (LocalPluginServer) and creates it when it installs the plugin.
 */
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.crash.ICrashReporterProtocol;

public class CrashPluginEntry {
    public CrashPluginEntry() {
        ZennoRioService.registerService(ICrashReporterProtocol.class, new CrashReporterStandIn());
    }
}
