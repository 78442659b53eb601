/*
 * Result handler for the WebView that MainJsLoadCallback builds after QuickJS fails. It reaches
 * the manager through that callback; failure only logs, and success marks JS init done like the
 * other success handlers.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import app.zennorio.logs.StringLogUtil;

class WebViewLoadCallback implements JSLoadCallBack {
    final MainJsLoadCallback mainJsLoadCallback;

    @Override
    public void onLoadFail() {
        LogUtil.e("CGJsInitManager", "WebView init failed!");
    }

    @Override
    public void onLoadSuccess() {

        StringBuilder builder = StringLogUtil.newBuilderWith("WebView load success, mInitBizId=");

        builder.append(mainJsLoadCallback.manager.initBizId);
        LogUtil.e("CGJsInitManager", builder.toString());

        // Set to 3 before onInitSuccess and onJsInitSuccessAll run.
        mainJsLoadCallback.manager.jsInitState = 3;
        mainJsLoadCallback.manager.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(mainJsLoadCallback.manager);
    }


    WebViewLoadCallback(MainJsLoadCallback mainJsLoadCallback) {
        this.mainJsLoadCallback = mainJsLoadCallback;
    }
}
