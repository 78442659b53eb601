/*
 * Handles the HTTP response to a config refresh for one analytics service instance and branches on
 * the Result-Status response header. On status 1000 or 2900 it parses the body's "model" field
 * into a CGSLSConfigObject, stores it on the service, calls updateConfig and clears
 * isRefreshingConfig. On the first success it also calls the init listener's initSuccess, guarded
 * by hasInit. If the model is missing it reports initFailed and schedules a retry. Status 2900
 * also schedules a retry and raises event 101034, status 2301 is only logged, and any other status
 * schedules a retry.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import app.zennorio.logs.StringLogUtil;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.fastjson.JSONObject;

class ConfigRefreshCallBack implements CGHttpCallBack {
    /**
     * The service whose fields this callback writes directly, sharing mCgSlsConfigObject,
     * isRefreshingConfig, hasInit and the listener with it.
     */
    final CGSLSAnalyticsService analyticsService;

    ConfigRefreshCallBack(CGSLSAnalyticsService slsAnalyticsService) {
        this.analyticsService = slsAnalyticsService;
    }

    @Override
    public void callBack(CGHttpResponse result) {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("refreshSLSConfigInfo result.retCode : ").append(result.retCode).append(" bizId="), this.analyticsService.mBizId, CGSLSAnalyticsService.TAG);
        // Stays empty when the header parses to null, so it matches no status below and the method
        // ends in setRetryInterval.
        String resultStatus = "";
        JSONObject headr = JSONObject.parseObject(result.headerStr);
        if (headr != null) {
            resultStatus = headr.getString("Result-Status");
        }
        LogUtil.e(CGSLSAnalyticsService.TAG, "refreshSLSConfigInfo after result.resultStatus : " + resultStatus);
        if ("1000".equals(resultStatus) || "2900".equals(resultStatus)) {
            CGSLSConfigObject cgSlsConfigObject = null;
            JSONObject dataobj = JSONObject.parseObject(result.dataJson);
            if (dataobj != null) {
                cgSlsConfigObject = JSONObject.parseObject(dataobj.getString("model"), CGSLSConfigObject.class);
            }
            if (cgSlsConfigObject != null) {
                this.analyticsService.mCgSlsConfigObject = cgSlsConfigObject;
                this.analyticsService.updateConfig(cgSlsConfigObject);
                // Only this success path clears the flag; the failure and other-status paths leave
                // it unchanged.
                this.analyticsService.isRefreshingConfig = false;
                LogUtil.e(CGSLSAnalyticsService.TAG, StringLogUtil.newBuilderWith("remote CGHttpCallBack isRefreshingConfig : ").append(this.analyticsService.isRefreshingConfig).toString());
                // hasInit makes initSuccess fire once per service, and later refreshes only update
                // the config. It is set only when a listener exists, so without a listener a later
                // refresh still finds it false.
                if (!this.analyticsService.hasInit && this.analyticsService.mOnInitListener != null) {
                    LogUtil.e(CGSLSAnalyticsService.TAG, "remote LogConfigInfo success ! ");
                    this.analyticsService.hasInit = true;
                    this.analyticsService.mOnInitListener.initSuccess();
                }
            } else {
                if (this.analyticsService.mOnInitListener != null) {
                    this.analyticsService.mOnInitListener.initFailed(-1, "config data is null");
                }
                this.analyticsService.setRetryInterval();
            }
            // A 2900 response has already been applied as config above; here it also schedules a
            // retry and raises event 101034.
            if ("2900".equals(resultStatus)) {
                this.analyticsService.setRetryInterval();
                // When JS core init has finished, the event goes to this bizId's JS core instance
                // and is skipped if that instance is null. Before that, it goes out as a broadcast
                // plus a monitor report tagged with the chain id.
                if (ZennoRioService.getService(CGGlobalInfoProtocol.class).getJsCoreInitFinish()) {
                    CGJSCoreProtocol jsCoreProtocol = ZennoRioService.getMultipInstanceService(this.analyticsService.mBizId, CGJSCoreProtocol.class);
                    if (jsCoreProtocol != null) {
                        jsCoreProtocol.publicEvent("101034", "");
                    }
                } else {
                    String chainId = this.analyticsService.getChainIdType();
                    CGGameEventUtil.sendACGGameEventBroadcast(this.analyticsService.mBizId, "onWarning", "10", "101034", "token即将过期");
                    CGGameEventUtil.reportMonitorEvent(chainId,"event","broadCast","10",null,"101034","token即将过期",null,this.analyticsService.mBizId);
                }
            }
            // Returning here keeps statuses 1000 and 2900 from reaching the retry at the end.
            return;
        }
        // 2301 logs and returns without calling setRetryInterval, so this callback schedules no
        // retry for it.
        if ("2301".equals(resultStatus)) {
            StringLogUtil.appendAndLogError(new StringBuilder().append("token已过期 resultStatus : ").append(resultStatus).append(" bizId="), this.analyticsService.mBizId, CGSLSAnalyticsService.TAG);
            return;
        }
        this.analyticsService.setRetryInterval();
    }
}
