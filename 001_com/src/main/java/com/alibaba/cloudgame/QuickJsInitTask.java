package com.alibaba.cloudgame;

import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;

/**
 * Starts QuickJS once the script text is loaded; the result goes to the shared jsLoadCallback.
 */
class QuickJsInitTask implements JsInitManager.ScriptLoadCallback {
    final JsInitManager this$0;
    final JSRuntimeConfig val$config;
    final CGGameCoreProtocol val$gameCoreProtocol;

    @Override
    public void onScriptLoaded(String result) {
        val$gameCoreProtocol.initQuickJs(result, this$0.jsLoadCallback, val$config);
    }

    QuickJsInitTask(JsInitManager jsInitManager, CGGameCoreProtocol cGGameCoreProtocol, JSRuntimeConfig jSRuntimeConfig) {
        super();
        this$0 = jsInitManager;
        val$gameCoreProtocol = cGGameCoreProtocol;
        val$config = jSRuntimeConfig;
    }
}
