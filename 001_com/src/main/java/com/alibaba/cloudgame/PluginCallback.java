/*
 * Reacts to plugin loading: once isAllPluginReady returns true it starts game core init a single
 * time for the service's bizId, and on failure it updates the global network access action.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import app.zennorio.logs.StringLogUtil;

class PluginCallback implements CGPluginManager.PluginCallBack {
    final ACGGamePaaSService service;

    @Override
    public void onSuccess() {
        LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("mPluginCallBack.onPluginSuccess,bizId=").append(service.mBizId).append(",mIsGameCoreInit=").append(service.mIsGameCoreInit).toString());

        if (service.isAllPluginReady()
                && !service.mIsGameCoreInit) {
            // The flag is set before any init work, so a later onSuccess skips this block and game
            // core init starts only once per service.
            service.mIsGameCoreInit = true;

            CGEventUtil.cgEventTrack(service.mContext, service.mBizId);

            service.initPluginMultiProtocol();

            JsInitManager.Holder.INSTANCE.refreshJsRuntimeEnv(service.mBizId);

            // Recorded just before initGameCore; GameCoreInitCallback subtracts it to get
            // mGameCoreInitDuration.
            service.getACGCoreManager().mGameCoreInitStartTime = System.currentTimeMillis();

            LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("CGJsInitManager.initGameCore begin!!!  bizId=").append(service.mBizId).toString());
            JsInitManager.Holder.INSTANCE.initGameCore(service.mBizId, new GameCoreInitCallback(this));
        }
    }

    @Override
    public void onFailure(String reason) {
        CGGameEventUtil.updateGlobalNetworkAccessAction(service.mBizId);
    }

    PluginCallback(ACGGamePaaSService service) {
        this.service = service;
    }
}
