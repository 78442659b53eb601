package com.alibaba.cloudgame.base.analytics;

import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bizId's event reporter: keeps one chain id per chain type ("0" client, "10" game, "20" region
 * list), and hands every event to its own analytics service: the action is the module, the type the
 * phase and, unless the params name one, the event; the chain goes inside the event's args.
 */
public class PaasUTProtocolImpl implements CGPaasUTProtocol {
    static final String TAG = "PaasUTProtocolImpl";

    private final Map<String /*chainType*/, String /*chainId*/> mChainIds = new ConcurrentHashMap<>();

    /**
     * The chain type of the chain started last.
     */
    private volatile String mChainIdType = "0";

    private final BaseCGAnalyticsService mAnalyticsService = new CGSLSAnalyticsService();

    public PaasUTProtocolImpl(final String bizId, String sdkVersion) {
        putChainId("0");
        mAnalyticsService.mSdkVersion = sdkVersion;
        mAnalyticsService.init(ContextUtil.getContext().getApplicationContext(), bizId, null, new BaseCGAnalyticsService.OnInitListener() {
            @Override
            public void initSuccess() {
                LogUtil.d(TAG, "analytics init success bizId=" + bizId);
            }

            @Override
            public void initFailed(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "analytics init failed bizId=" + bizId + " code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }

    @Override
    public void refreshAppKey(String appKey) {
        mAnalyticsService.refreshAppKey(appKey);
    }

    @Override
    public String getChainId(String chainType) {
        return mChainIds.get(chainType);
    }

    @Override
    public void putChainId(String chainType) {
        putChainId(chainType, UUID.randomUUID().toString());
    }

    @Override
    public void putChainId(String chainType, String chainId) {
        mChainIds.put(chainType, chainId);
        mChainIdType = chainType;
    }

    @Override
    public String getChainIdType() {
        return mChainIdType;
    }

    @Override
    public void setGameId(String gameId) {
        mAnalyticsService.mGameId = gameId;
    }

    @Override
    public void trackCustomEvent(String chainType, String action, String type, Map<String, Object> params) {
        Map<String, Object> eventArgs = new HashMap<>(params);
        // A caller's own event name (ISV and monitor events) wins over the type.
        eventArgs.putIfAbsent("event", type);
        eventArgs.put("chainType", chainType);
        String chainId = getChainId(chainType);
        if (chainId != null) {
            eventArgs.put("chainId", chainId);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("args", eventArgs);
        mAnalyticsService.commitEvent(action, type, args);
    }
}
