package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;

/**
 * Maps an HTTP response to a body-and-length object and a failure to ErrorResponseException. The
 * pm argument is not kept.
 */
class ClientResultAdapter extends HttpCallbacks.ObjectCallback {
    final com.calbetra.agileplugin.cge.cgf.cga_2 callback;
    ClientResultAdapter(CGPluginManager pm, com.calbetra.agileplugin.cge.cgf.cga_2 resultCallback) {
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
