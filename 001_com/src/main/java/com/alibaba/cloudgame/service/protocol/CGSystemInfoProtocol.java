package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * The shared system-info map (device, app and display values) that the SDK and the plugins read.
 */
public interface CGSystemInfoProtocol {
    void addParam(String key, Object value);

    void addParams(Map<String, Object> params);

    Map<String, Object> getSystemInfoMap();
}
