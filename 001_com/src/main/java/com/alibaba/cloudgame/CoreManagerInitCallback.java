/*
 * Final callback of core init: logs the result, loads config data with the app context, then runs
 * the service's crash collection, init success and init report steps in that order.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;
import com.alibaba.cloudgame.service.utils.ContextUtil;

/**
 * Last step of core init. bizId is passed to every call below; result is only logged.
 */
class CoreManagerInitCallback implements CGJSInitCallBack {
    final ACGGamePaaSService.ACGCoreManager coreManager;

    @Override
    public void callBack(String bizId, String result) {
        final StringBuilder sb = new StringBuilder();
        sb.append("cgJSCoreProtocol.init:");
        sb.append(result);
        LogUtil.e("ACGGamePaaSService", sb.toString());

        ZennoRioService.getService(CGApiConfigProtocol.class).setConfigData(ContextUtil.getContext());

        // The service is looked up by the core manager's bizId, while the three calls below get
        // the bizId handed to this callback; nothing here makes the two equal.
        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId(coreManager.getBizId());
        service.registerCrashCollection(bizId);
        service.sendInitSuccess(bizId);
        service.reportInit(bizId);
    }

    CoreManagerInitCallback(ACGGamePaaSService.ACGCoreManager coreManager) {
        this.coreManager = coreManager;
    }
}
