package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;

import app.zennorio.logs.StringLogUtil;

class JsInitResultCallback implements CGJSInitCallBack {
    final ACGGamePaaSService this$0;

    @Override
    public void callBack(String bizId, String param) {
        // The duration is measured from mJSInitStartTime, so that field must be set before the JS
        // init call.
        this$0.getACGCoreManager().mJSInitDuration = System.currentTimeMillis() - this$0.getACGCoreManager().mJSInitStartTime;

        LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("cgJSCoreProtocol.init bizId:").append(this$0.mBizId).append(" result=").append(param).toString());
        // Uses the bizId passed to the callback, while the log line above prints mBizId.
        this$0.innerInit(bizId);
    }

    JsInitResultCallback(ACGGamePaaSService aCGGamePaaSService) {
        super();
        this$0 = aCGGamePaaSService;
    }
}
