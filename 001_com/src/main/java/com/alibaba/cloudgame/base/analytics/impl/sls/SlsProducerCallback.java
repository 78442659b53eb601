package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.aliyun.sls.android.producer.LogProducerCallback;

class SlsProducerCallback implements LogProducerCallback {
    final private CGSLSAnalyticsService service;

    SlsProducerCallback(CGSLSAnalyticsService service) {
        this.service = service;
    }

    @Override
    public void onCall(int i, String s, String s1, int i1, int i2) {
        service.logProducerCallback(i);
    }
}
