package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import java.util.HashMap;
import java.util.Map;

import app.zennorio.logs.StringLogUtil;

/**
 * Last fallback in the chain. A failure is only logged and tracked, so onInitSuccess is never
 * called and jsInitState is not set here.
 */
class DefaultWebViewLoadCallback implements JSLoadCallBack {
    final JsInitManager this$0;

    @Override
    public void onLoadFail() {
        StringBuilder sb = new StringBuilder();
        sb.append("loadDefaultJs webview failed bizId=");
        sb.append(this$0.initBizId);
        LogUtil.e("CGJsInitManager", sb.toString());
        Map<String, Object> attrs = new HashMap();
        attrs.put("event", "loadDefaultWebViewFailed");
        this$0.mPaasUTProtocol.trackCustomEvent("0", "hotFixJs", "loadDefaultJs", attrs);
    }

    @Override
    public void onLoadSuccess() {

        StringBuilder builder = StringLogUtil.newBuilderWith("loadDefaultWebView.onLoadSuccess,bizId=");
        builder.append(this$0.initBizId);
        LogUtil.e("CGJsInitManager", builder.toString());

        // Same state value and onInitSuccess call as every other success path.
        this$0.jsInitState = 3;
        this$0.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(this$0);
    }

    DefaultWebViewLoadCallback(JsInitManager jsInitManager) {
        super();
        this$0 = jsInitManager;
    }
}
