/*
 * Holds the identity data a subclass attaches to the events it sends through commitEvent. init
 * fills the context, bizId, listener, app version and utdid; the remaining fields stay null or 0
 * until a caller or subclass sets them, as PaasUTProtocolImpl does with mSdkVersion and mGameId.
 * This base init never calls the listener, it only keeps it.
 */
package com.alibaba.cloudgame.base.analytics;

import android.content.Context;

import com.alibaba.cloudgame.common.CloudGameUtils;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.ut.device.UTDevice;

import java.util.Map;

/**
 * What an analytics service knows about the app, the device and the running game; the subclass
 * sends the events.
 */
public abstract class BaseCGAnalyticsService {

    public interface OnInitListener {
        void initSuccess();

        void initFailed(int errorCode, String errorMsg);
    }

    public interface OnSendListener {
        void sendSuccess();

        void sendFail();
    }

    protected Context mContext;
    public String mBizId;
    protected String mAppKey;
    protected String mSdkVersion;
    protected String mAppVersion;
    protected String mUtdid;
    protected String mGameId;
    protected String mGameVersionId;
    protected String mGameType;
    protected String mGuid;
    protected String mInstanceId;
    protected String mContainerId;
    protected String mGameISV;
    protected long mTimestampOffset;
    protected String mVmId;
    public OnInitListener mOnInitListener;

    public void init(Context context, String bizId, String uri, OnInitListener onInitListener) {
        mContext = context;
        mBizId = bizId;
        mOnInitListener = onInitListener;
        mAppVersion = CloudGameUtils.getAppVersion(context);
        // The utdid is read once per init; calling init again rereads it along with the app
        // version.
        mUtdid = UTDevice.getUtdid(context);
    }

    public void refreshAppKey(String appKey) {
        mAppKey = appKey;
    }

    /**
     * The chain type the bizId's events currently run under; "0" (the client chain) when the bizId
     * has no UT protocol.
     */
    public String getChainIdType() {
        // The protocol is looked up on every call, so the result follows whatever is registered
        // for mBizId at that moment; before init mBizId is null.
        CGPaasUTProtocol utProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGPaasUTProtocol.class);
        return utProtocol != null ? utProtocol.getChainIdType() : "0";
    }

    public abstract void commitEvent(String module, String phase, Map<String, Object> args);

    public abstract void commitEvent(String module, String phase, Map<String, Object> args, OnSendListener onSendListener);
}
