// Stand-in for the remote gamecore-plugin's CGTimestampProtocol (the plugin can't be had): the device clock.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.protocol.CGTimestampProtocol;

public class TimestampStandIn implements CGTimestampProtocol {

    @Override
    public long getTimestampWithZone() {
        return System.currentTimeMillis();
    }
}
