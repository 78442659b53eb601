package com.alibaba.cloudgame.service.protocol.jsbridge;

import com.alibaba.fastjson.JSONObject;

/**
 * Per-bizId JS core: init with the SDK's parameters, and events published into it.
 */
public interface CGJSCoreProtocol {
    void init(String handleId, JSONObject initParams, CGJSInitCallBack callBack);

    void publicEvent(String eventName, String eventValue);
}
