/*
 * Result handler for the default WebView, the last fallback in the chain. Success marks JS init
 * done the same way as the other success handlers.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import java.util.HashMap;
import java.util.Map;

import app.zennorio.logs.StringLogUtil;

class DefaultWebViewLoadCallback implements JSLoadCallBack {
    final JsInitManager manager;

    @Override
    public void onLoadFail() {
        StringBuilder sb = new StringBuilder();
        sb.append("loadDefaultJs webview failed bizId=");
        sb.append(manager.initBizId);
        LogUtil.e("CGJsInitManager", sb.toString());
        Map<String, Object> attrs = new HashMap();
        attrs.put("event", "loadDefaultWebViewFailed");
        manager.mPaasUTProtocol.trackCustomEvent("0", "hotFixJs", "loadDefaultJs", attrs);
    }

    @Override
    public void onLoadSuccess() {

        StringBuilder builder = StringLogUtil.newBuilderWith("loadDefaultWebView.onLoadSuccess,bizId=");
        builder.append(manager.initBizId);
        LogUtil.e("CGJsInitManager", builder.toString());

        // Set before onInitSuccess and onJsInitSuccessAll, so both run with the state already at
        // 3.
        manager.jsInitState = 3;
        manager.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(manager);
    }

    DefaultWebViewLoadCallback(JsInitManager manager) {
        this.manager = manager;
    }
}
