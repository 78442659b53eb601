/*
 * Relays every producer send result to its CGSLSAnalyticsService, passing only the result code and
 * ignoring request id, message and byte counts.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.aliyun.sls.android.producer.LogProducerCallback;

class SlsProducerCallback implements LogProducerCallback {
    final private CGSLSAnalyticsService service;

    SlsProducerCallback(CGSLSAnalyticsService service) {
        this.service = service;
    }

    @Override
    public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
        service.logProducerCallback(resultCode);
    }
}
