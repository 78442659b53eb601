// Stand-in for the remote gamecore-plugin's CGHttpRequestProtocol (the plugin and its API server can't be
// had): answers getSlsConfig with a log config computed for the request's bizId (endpoint on this machine,
// fresh credentials, expireTime an hour after currentTime); other APIs are answered as not found.
package com.alibaba.cloudgame.plugins;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.utils.DetectExecutor;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class HttpRequestStandIn implements CGHttpRequestProtocol {
    static final long CONFIG_LIFETIME = 60 * 60 * 1000;

    private final String bizId;

    public HttpRequestStandIn(String bizId) {
        this.bizId = bizId;
    }

    @Override
    public void asyncRequest(final CGHttpRequest request, final CGHttpCallBack callBack) {
        DetectExecutor.asynExecute(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(answer(request));
            }
        });
    }

    private CGHttpResponse answer(CGHttpRequest request) {
        CGHttpResponse response = new CGHttpResponse();
        JSONObject header = new JSONObject();
        JSONObject data = new JSONObject();
        if ("getSlsConfig".equals(request.apiName)) {
            long now = System.currentTimeMillis();
            JSONObject model = new JSONObject();
            model.put("token", UUID.randomUUID().toString());
            model.put("accessKeyId", "standin-" + bizId);
            model.put("accessKeySecret", UUID.randomUUID().toString());
            model.put("currentTime", now);
            model.put("expireTime", now + CONFIG_LIFETIME);
            model.put("bizSig", bizId + "-" + now);
            model.put("logEndpoint", "127.0.0.1");
            model.put("logProject", "cloudgame-paas");
            model.put("logStore", "paas-sdk-" + bizId);
            data.put("model", model);
            header.put("Result-Status", "1000");
            response.retCode = "SUCCESS";
        } else {
            response.retCode = "FAIL_SYS_API_NOT_FOUNDED";
        }
        response.headerStr = header.toJSONString();
        response.dataJson = data.toJSONString();
        return response;
    }
}
