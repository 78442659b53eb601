/*
 * Main result handler for JS runtime load. A failure with preloaded hot-fix JS marks that version
 * invalid, clears the cache, drops pending timeout work and falls back to the built-in JS. A
 * failure without preload switches QuickJS to a new WebView handled by WebViewLoadCallback; for
 * any other runtime it only logs. Success marks JS init done.
 */
package com.alibaba.cloudgame;

import android.webkit.WebView;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;

import java.util.HashMap;
import java.util.Map;

import app.zennorio.logs.StringLogUtil;

class MainJsLoadCallback implements JSLoadCallBack {
    final JsInitManager manager;


    @Override
    public void onLoadFail() {
        StringBuilder stringB = StringLogUtil.newBuilderWith("JSLoadCallBack.onLoadFail,mIsHotFixJsLoading=");
        stringB.append(manager.jsPreloaded).append(",mInitBizId=");
        StringLogUtil.appendAndLogError(stringB, manager.initBizId, "CGJsInitManager");

        // 是否预加载JS load失败，失败则尝试降级
        if (manager.jsPreloaded) {
            LogUtil.e("CGJsInitManager", StringLogUtil.newBuilderWith("load hotFixJs fail mInitBizId=").append(manager.initBizId).toString());
            String invalidJSVer = StorageTools.getPreference(manager.mContext, "preload_hotfix_js_ver");
            JsInitManager.reportHotFixEvent(manager.initBizId, "load", "0", invalidJSVer, "loadFail");

            // load 失败标记为不可用
            invalidJSVer = StorageTools.getPreference(manager.mContext, "preload_hotfix_js_ver");
            StorageTools.savePreference(manager.mContext, "invalid_hotfix_js_ver", invalidJSVer);
            manager.clearCacheJs(manager.mContext);
            // A null token removes every pending callback and message on timeoutHandler, so
            // nothing queued there runs after this failure path.
            manager.timeoutHandler.removeCallbacksAndMessages(null);
            // Must be false before downgradeToDefault, so a failure of the built-in JS does not come
            // back into this branch.
            manager.jsPreloaded = false;

            // load 内置JS文件
            manager.downgradeToDefault();
        } else {
            // The type is switched to WEBVIEW first, so a later failure reaching this method finds
            // WEBVIEW and only logs instead of building another WebView.
            if (CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
                // 降级成WebView
                CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);

                String bizId = manager.initBizId;
                Map<String, Object> eventAttrs = new HashMap<>(4);
                eventAttrs.put("event", "jsRuntimeInit");
                eventAttrs.put("env", "quickJS");
                eventAttrs.put("message", "load JSRuntime failed, downGrade to webview");
                // The tracker is looked up per bizId and may be null, in which case the event is
                // dropped but the fallback still runs.
                CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
                if (utProtocol != null) {
                    utProtocol.trackCustomEvent("0", "hotFixJs", "paas", eventAttrs);
                }
                LogUtil.e("CGJsInitManager", "quickJs load failed, downgrade to WebView");

                // 重新创建WebView
                WebView webView = manager.buildWebView(manager.mContext, new WebViewLoadCallback(this));

                // The new WebView is handed to the game core protocol only when one is registered
                // for this bizId; either way the method returns, so the final log line runs only
                // for non-QuickJS failures.
                CGGameCoreProtocol gameCoreProtocol = ZennoRioService.getMultipInstanceService(manager.initBizId,
                        CGGameCoreProtocol.class);
                if (gameCoreProtocol != null) {
                    gameCoreProtocol.setWebView(webView);
                }
                return;
            }

            LogUtil.e("CGJsInitManager", "WebView init failed!");
        }
    }

    @Override
    public void onLoadSuccess() {
        StringBuilder builder = StringLogUtil.newBuilderWith("JSLoadCallBack.onLoadSuccess,JS env load success, type=");
        builder.append(CGConfig.getInstance().getJSRuntimeType().getDesc());
        LogUtil.e("CGJsInitManager", builder.toString());
        // Set before onInitSuccess and onJsInitSuccessAll, matching the other success handlers.
        manager.jsInitState = 3;
        manager.onInitSuccess();
        JsInitManager.onJsInitSuccessAll(manager);
    }

    MainJsLoadCallback(JsInitManager manager) {
        this.manager = manager;
    }
}
