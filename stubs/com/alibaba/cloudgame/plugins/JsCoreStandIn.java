// Stand-in for the remote gamecore-plugin's JS core (CGJSCoreProtocol), a script engine that can't be had: init
// answers with the bizId it serves and the init parameters it was given; published events go to the bizId's
// listeners.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;
import com.alibaba.fastjson.JSONObject;

public class JsCoreStandIn implements CGJSCoreProtocol {
    private final String mBizId;

    public JsCoreStandIn(String bizId) {
        mBizId = bizId;
    }

    @Override
    public void init(String handlerId, JSONObject initParams, CGJSInitCallBack callBack) {
        callBack.callBack(mBizId, initParams.toJSONString());
    }

    @Override
    public void publicEvent(String eventName, String eventValue) {
        CGPaaSListenerProtocol listenerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGPaaSListenerProtocol.class);
        if (listenerProtocol != null) {
            listenerProtocol.onListener("", "onWarning", "10", eventName, eventValue);
        }
    }
}
