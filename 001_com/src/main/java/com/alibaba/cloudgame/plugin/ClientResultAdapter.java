/*
 * Bridges the HTTP loader's object callback to the plugin framework's client callback. A
 * successful response becomes an HttpResult built from its body and content length, and a failure
 * code and message become an ErrorResponseException.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;
import com.calbetra.agileplugin.cge.HttpResult;
import com.calbetra.agileplugin.cge.IPluginHttpClient;

class ClientResultAdapter extends HttpCallbacks.ObjectCallback {
    final IPluginHttpClient.Callback callback;
    ClientResultAdapter(CGPluginManager pm, IPluginHttpClient.Callback resultCallback) {
        callback = resultCallback;
    }
    @Override
    public void onResponse(Object result) {
        // The result must be an HttpResponse; any other type throws ClassCastException here.
        HttpResponse res = (HttpResponse) result;
        callback.onSuccess(new HttpResult(res.body, (int) res.contentLength));
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        callback.onFailure(new ErrorResponseException(code, errorMessage));
    }
}
