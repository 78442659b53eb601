package com.alibaba.cloudgame;

import app.zennorio.logs.StringLogUtil;

class GameCoreInitCallback implements JsInitManager.JsInitCallback {
    final PluginCallback this$0;

    @Override
    public void onJsInitSuccess() {
        // This duration is valid only because PluginCallback.onSuccess sets mGameCoreInitStartTime
        // right before initGameCore.
        this$0.this$0.getACGCoreManager().mGameCoreInitDuration = System.currentTimeMillis() - this$0.this$0.getACGCoreManager().mGameCoreInitStartTime;
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("JsInitCallback.onJsInitSuccess,bizId="), this$0.this$0.mBizId, "ACGGamePaaSService");

        // JS init starts only after game core init reports success.
        this$0.this$0.callJsInit();
    }

    GameCoreInitCallback(PluginCallback pluginCallback) {
        super();
        this$0 = pluginCallback;
    }
}
