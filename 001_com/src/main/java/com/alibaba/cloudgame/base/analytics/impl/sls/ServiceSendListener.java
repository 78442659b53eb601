/*
 * Only logs how a send by CGSLSAnalyticsService ended: at debug level on success and at error
 * level on failure, tagged with the service's bizId.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;

/**
 * Logs whether the producer took an event.
 */
class ServiceSendListener implements BaseCGAnalyticsService.OnSendListener {
    final CGSLSAnalyticsService analyticsService;

    ServiceSendListener(CGSLSAnalyticsService slsAnalyticsService) {
        this.analyticsService = slsAnalyticsService;
    }

    @Override
    public void sendSuccess() {
        // mBizId is read when the callback fires, so the log shows the service's bizId at that
        // moment.
        LogUtil.d(CGSLSAnalyticsService.TAG, "commitEvent sendSuccess bizId=" + analyticsService.mBizId);
    }

    @Override
    public void sendFail() {
        LogUtil.e(CGSLSAnalyticsService.TAG, "commitEvent sendFail bizId=" + analyticsService.mBizId);
    }
}
