/*
 * Result handler for reloading the built-in JS through DefaultJsReloadTask. Success marks the
 * manager's JS init done through onInitSuccess and onJsInitSuccessAll. Failure tracks an event,
 * switches the runtime type to WebView and falls back to loading the default WebView.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import java.util.HashMap;
import java.util.Map;

import app.zennorio.logs.StringLogUtil;

class DefaultJsLoadCallback implements JSLoadCallBack {
    final DefaultJsReloadTask reloadTask;

    @Override
    public void onLoadFail() {
        StringBuilder stringB = StringLogUtil.newBuilderWith("loadDefaultJs JSRuntime failed mInitBizId=");
        stringB.append(reloadTask.manager.initBizId);
        LogUtil.e("CGJsInitManager", stringB.toString());
        Map<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("event", "loadDefaultJSRuntimeFailed");
        reloadTask.manager.mPaasUTProtocol.trackCustomEvent("0", "hotFixJs", "loadDefaultJs", eventAttrs);
        // The type is set to WEBVIEW before loadDefaultWebView, so the config already names the
        // runtime being loaded.
        CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
        reloadTask.manager.loadDefaultWebView();
    }

    @Override
    public void onLoadSuccess() {
        StringBuilder stringB = StringLogUtil.newBuilderWith("load defaultJS JSRuntime load success mInitBizId=");
        stringB.append(reloadTask.manager.initBizId);
        LogUtil.e("CGJsInitManager", stringB.toString());
        // State 3 is set before the success calls, the same value each success handler here uses.
        reloadTask.manager.jsInitState = 3;
        reloadTask.manager.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(reloadTask.manager);
    }

    DefaultJsLoadCallback(DefaultJsReloadTask reloadTask) {
        this.reloadTask = reloadTask;
    }
}
