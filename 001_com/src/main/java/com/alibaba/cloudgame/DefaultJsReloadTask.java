package com.alibaba.cloudgame;

import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;

/**
 * Reloads the built-in script through the game core; DefaultJsLoadCallback handles both outcomes.
 */
class DefaultJsReloadTask implements JsInitManager.ScriptLoadCallback {
    final JsInitManager this$0;
    final CGGameCoreProtocol val$gameCoreProtocol;

    @Override
    public void onScriptLoaded(String str) {
        val$gameCoreProtocol.tryReloadJsFile(str, new DefaultJsLoadCallback(this));
    }

    DefaultJsReloadTask(JsInitManager jsInitManager, CGGameCoreProtocol cGGameCoreProtocol) {
        super();
        this$0 = jsInitManager;
        val$gameCoreProtocol = cGGameCoreProtocol;
    }

}
