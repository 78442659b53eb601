package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

/**
 * The API configuration, applied once the JS core is up.
 */
public interface CGApiConfigProtocol {
    void setConfigData(Context context);
}
