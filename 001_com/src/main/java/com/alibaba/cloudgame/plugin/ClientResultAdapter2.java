package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;

/**
 * Behaves exactly like ClientResultAdapter: the body and length go on as one object, and failures
 * become ErrorResponseException.
 */
class ClientResultAdapter2 extends HttpCallbacks.ObjectCallback {
    final com.calbetra.agileplugin.cge.cgf.cga_2 callback;
    ClientResultAdapter2(CGPluginManager pm, com.calbetra.agileplugin.cge.cgf.cga_2 resultCallback) {
        callback = resultCallback;
    }
    @Override
    public void onResponse(Object result) {
        HttpResponse res = (HttpResponse) result;
        callback.cga(new com.calbetra.agileplugin.cge.cgg(res.body, (int) res.contentLength));
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        callback.cga(new ErrorResponseException(code, errorMessage));
    }
}
