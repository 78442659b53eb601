// Stand-in for the remote acgse plugin's CGISVProtocol (the plugin can't be had): it keeps the
// mouse sensitivity that the keyboard/mouse server stand-in scales relative mouse moves by.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

public class IsvStandIn implements CGISVProtocol {
    private final String mBizId;
    volatile float mMouseSensitivity = 1.0F;

    public IsvStandIn(String bizId) {
        mBizId = bizId;
    }

    @Override
    public void setMouseSensitivity(float sensitivity) {
        mMouseSensitivity = sensitivity;
    }
}
