package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;
import com.calbetra.agileplugin.cge.HttpResult;
import com.calbetra.agileplugin.cge.IPluginHttpClient;

/**
 * Behaves exactly like ClientResultAdapter: the body and length go on as one object, and failures
 * become ErrorResponseException.
 */
class NoParamsResultAdapter extends HttpCallbacks.ObjectCallback {
    final IPluginHttpClient.Callback callback;
    NoParamsResultAdapter(CGPluginManager pm, IPluginHttpClient.Callback resultCallback) {
        callback = resultCallback;
    }
    @Override
    public void onResponse(Object result) {
        HttpResponse res = (HttpResponse) result;
        callback.onSuccess(new HttpResult(res.body, (int) res.contentLength));
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        callback.onFailure(new ErrorResponseException(code, errorMessage));
    }
}
