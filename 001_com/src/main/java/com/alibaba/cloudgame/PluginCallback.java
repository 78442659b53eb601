package com.alibaba.cloudgame;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import app.zennorio.logs.StringLogUtil;

class PluginCallback implements CGPluginManager.PluginCallBack {
    final ACGGamePaaSService this$0;

    @Override
    public void onSuccess() {
        LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("mPluginCallBack.onPluginSuccess,bizId=").append(this$0.mBizId).append(",mIsGameCoreInit=").append(this$0.mIsGameCoreInit).toString());

        // The mIsGameCoreInit check makes this block run at most once per service, even if
        // onSuccess is called once per plugin.
        if (this$0.isAllPluginReady()
                && !this$0.mIsGameCoreInit) {
            // Set before any init work, so a nested onSuccess call skips the block.
            this$0.mIsGameCoreInit = true;

            Context con = this$0.mContext;
            String mBizId = this$0.mBizId;
            CGEventUtil.cgEventTrack(con, mBizId);

            this$0.initPluginMultiProtocol();

            JsInitManager.Holder.INSTANCE.refreshJsRuntimeEnv(this$0.mBizId);

            // Set right before initGameCore, so GameCoreInitCallback times only that call.
            this$0.getACGCoreManager().mGameCoreInitStartTime = System.currentTimeMillis();

            LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("CGJsInitManager.initGameCore begin!!!  bizId=").append(this$0.mBizId).toString());
            JsInitManager.Holder.INSTANCE.initGameCore(this$0.mBizId, new GameCoreInitCallback(this));
        }
    }

    @Override
    public void onFailure(String reason) {
        // A failure neither resets mIsGameCoreInit nor retries init.
        CGGameEventUtil.updateGlobalNetworkAccessAction(this$0.mBizId);
    }

    PluginCallback(ACGGamePaaSService aCGGamePaaSService) {
        super();
        this$0 = aCGGamePaaSService;
    }
}
