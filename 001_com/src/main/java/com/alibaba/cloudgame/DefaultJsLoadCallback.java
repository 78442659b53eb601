package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import java.util.HashMap;
import java.util.Map;

import app.zennorio.logs.StringLogUtil;

/**
 * Result of reloading the built-in JS. A failure falls back to a WebView with the built-in JS; a
 * success finishes init.
 */
class DefaultJsLoadCallback implements JSLoadCallBack {
    final DefaultJsReloadTask this$0;

    @Override
    public void onLoadFail() {
        StringBuilder stringB = StringLogUtil.newBuilderWith("loadDefaultJs JSRuntime failed mInitBizId=");
        stringB.append(this$0.this$0.initBizId);
        LogUtil.e("CGJsInitManager", stringB.toString());
        Map<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("event", "loadDefaultJSRuntimeFailed");
        this$0.this$0.mPaasUTProtocol.trackCustomEvent("0", "hotFixJs", "loadDefaultJs", eventAttrs);
        // Switched to WEBVIEW before loadDefaultWebView, so the global runtime type matches what
        // is loaded next.
        CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
        this$0.this$0.loadDefaultWebView();
    }

    @Override
    public void onLoadSuccess() {
        StringBuilder stringB = StringLogUtil.newBuilderWith("load defaultJS JSRuntime load success mInitBizId=");
        stringB.append(this$0.this$0.initBizId);
        LogUtil.e("CGJsInitManager", stringB.toString());
        this$0.this$0.jsInitState = 3;
        this$0.this$0.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(this$0.this$0);
    }

    DefaultJsLoadCallback(DefaultJsReloadTask defaultJsReloadTask) {
        super();
        this$0 = defaultJsReloadTask;
    }
}
