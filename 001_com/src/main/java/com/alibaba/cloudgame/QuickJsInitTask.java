/*
 * Receives the loaded script text and starts QuickJS with it, passing the runtime config given at
 * construction and the manager's jsLoadCallback, so QuickJS load results reach that shared
 * callback.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;

class QuickJsInitTask implements JsInitManager.ScriptLoadCallback {
    final JsInitManager manager;
    final JSRuntimeConfig config;
    final CGGameCoreProtocol gameCoreProtocol;

    @Override
    public void onScriptLoaded(String result) {
        gameCoreProtocol.initQuickJs(result, manager.jsLoadCallback, config);
    }

    QuickJsInitTask(JsInitManager manager, CGGameCoreProtocol gameCoreProtocol, JSRuntimeConfig config) {
        this.manager = manager;
        this.gameCoreProtocol = gameCoreProtocol;
        this.config = config;
    }
}
