package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;
import com.alibaba.cloudgame.service.utils.ContextUtil;

/**
 * Last step of core init. param1 is the bizId for every call below; param2 is only logged.
 */
class CoreManagerInitCallback implements CGJSInitCallBack {
    final ACGGamePaaSService.ACGCoreManager this$acgCoreManager;

    @Override
    public void callBack(String param1, String param2) {
        final StringBuilder sb = new StringBuilder();
        sb.append("cgJSCoreProtocol.init:");
        sb.append(param2);
        LogUtil.e("ACGGamePaaSService", sb.toString());

        // Config data is applied first; crash collection, the success notice and the report follow
        // in this order.
        ZennoRioService.getService(CGApiConfigProtocol.class).setConfigData(ContextUtil.getContext());

        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId(this$acgCoreManager.getBizId());
        service.registerCrashCollection(param1);
        service.sendInitSuccess(param1);
        service.reportInit(param1);
    }

    CoreManagerInitCallback(ACGGamePaaSService.ACGCoreManager aCGCoreManager) {
        super();
        this$acgCoreManager = aCGCoreManager;
    }
}
