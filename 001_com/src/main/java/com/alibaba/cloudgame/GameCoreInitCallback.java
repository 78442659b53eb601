/*
 * Runs when game core JS init succeeds: stores the game core init time, measured from the start
 * time PluginCallback recorded, logs the bizId, then starts callJsInit on the service.
 */
package com.alibaba.cloudgame;

import app.zennorio.logs.StringLogUtil;

class GameCoreInitCallback implements JsInitManager.JsInitCallback {
    final PluginCallback pluginCallback;

    @Override
    public void onJsInitSuccess() {
        pluginCallback.service.getACGCoreManager().mGameCoreInitDuration = System.currentTimeMillis() - pluginCallback.service.getACGCoreManager().mGameCoreInitStartTime;
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("JsInitCallback.onJsInitSuccess,bizId="), pluginCallback.service.mBizId, "ACGGamePaaSService");

        pluginCallback.service.callJsInit();
    }

    GameCoreInitCallback(PluginCallback pluginCallback) {
        this.pluginCallback = pluginCallback;
    }
}
