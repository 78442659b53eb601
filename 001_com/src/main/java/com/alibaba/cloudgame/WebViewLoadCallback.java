package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import app.zennorio.logs.StringLogUtil;

/**
 * Used only for the WebView built after QuickJS fails. On success it finishes init like the other
 * success paths.
 */
class WebViewLoadCallback implements JSLoadCallBack {
    final MainJsLoadCallback this$MainJsLoadCallback;

    @Override
    public void onLoadFail() {
        // A failure here is only logged; no further fallback and no event follow.
        LogUtil.e("CGJsInitManager", "WebView init failed!");
    }

    @Override
    public void onLoadSuccess() {

        StringBuilder builder = StringLogUtil.newBuilderWith("WebView load success, mInitBizId=");

        builder.append(this$MainJsLoadCallback.this$0.initBizId);
        LogUtil.e("CGJsInitManager", builder.toString());

        this$MainJsLoadCallback.this$0.jsInitState = 3;
        this$MainJsLoadCallback.this$0.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(this$MainJsLoadCallback.this$0);
    }


    WebViewLoadCallback(MainJsLoadCallback mainJsLoadCallback) {
        super();
        this$MainJsLoadCallback = mainJsLoadCallback;
    }
}
