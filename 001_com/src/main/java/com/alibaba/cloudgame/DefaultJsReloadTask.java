/*
 * Receives the loaded script text and asks the game core protocol to reload it, with a
 * DefaultJsLoadCallback that reaches the manager through this task's manager field.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;

class DefaultJsReloadTask implements JsInitManager.ScriptLoadCallback {
    final JsInitManager manager;
    final CGGameCoreProtocol gameCoreProtocol;

    @Override
    public void onScriptLoaded(String str) {
        gameCoreProtocol.tryReloadJsFile(str, new DefaultJsLoadCallback(this));
    }

    DefaultJsReloadTask(JsInitManager manager, CGGameCoreProtocol gameCoreProtocol) {
        this.manager = manager;
        this.gameCoreProtocol = gameCoreProtocol;
    }

}
