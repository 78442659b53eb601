package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;

import app.zennorio.logs.StringLogUtil;

class JsInitResultCallback implements CGJSInitCallBack {
    final ACGGamePaaSService service;

    @Override
    public void callBack(String bizId, String param) {
        // The duration is measured from mJSInitStartTime, so that field must be set before the JS
        // init call.
        service.getACGCoreManager().mJSInitDuration = System.currentTimeMillis() - service.getACGCoreManager().mJSInitStartTime;

        LogUtil.e("ACGGamePaaSService", StringLogUtil.newBuilderWith("cgJSCoreProtocol.init bizId:").append(service.mBizId).append(" result=").append(param).toString());
        // Uses the bizId passed to the callback, while the log line above prints mBizId.
        service.innerInit(bizId);
    }

    JsInitResultCallback(ACGGamePaaSService service) {
        this.service = service;
    }
}
