/*
 * Sends analytics events to an SLS log store through a log producer client. init makes a handler
 * on a shared background thread and creates the static producer config and client once. It then
 * either applies credentials loaded from preferences or, when they are missing or near expiry,
 * asks the server for new ones. commitEvent posts each event to that thread, where one reused map
 * is filled with app, device and business fields, checked against a monitor filter, then copied
 * into a log and queued. Producer results come back through logProducerCallback, and auth or
 * parameter failures trigger another config refresh, guarded by isRefreshingConfig.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.zennorio.logs.StringLogUtil;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.global.DeviceInfoCollector;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.cgexecutor.tbhandler.CGHandlerThread;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGTimestampProtocol;
import com.alibaba.cloudgame.service.protocol.monitor.CGMonitorConfigProtocol;
import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CGSLSAnalyticsService extends BaseCGAnalyticsService {

    static String TAG = "CGSLSAnalyticsService";

    /**
     * Static, so every instance shares one producer config and client; the first successful
     * initLogProducer creates them and later instances reuse them.
     */
    private static LogProducerConfig mLogProducerConfig;

    private static LogProducerClient mLogProducerClient;
    public static final String CG_EVENT_TOKEN_EXPIRED = "101033";
    public static final String CG_EVENT_TOKEN_TO_EXPIRE = "101034";
    /**
     * Created in init on the shared thread's looper and null until then; setRetryInterval needs
     * init to have run first.
     */
    private Handler mSlsLogHandler;

    /**
     * 10 * 1000 = 10000 ms wait before delayRefreshConfigRunable clears isRefreshingConfig and
     * allows another refresh.
     */
    private static final long RETRY_INTERVAL = 10 * 1000;


    /**
     * Set once the listener has been told of success, so a second init with legal local config
     * does not call initSuccess again.
     */
    boolean hasInit;

    private DeviceInfoCollector mDeviceInfo;

    private static HandlerThread mHandlerThread;

    static {
        // One background thread for the whole class, started at class load; every instance's
        // handler posts to its looper, so event building runs one event at a time.
        mHandlerThread = new CGHandlerThread("cgSlsLogThread");
        mHandlerThread.start();
    }

    /**
     * Scratch map reused for every event; it is cleared at the start of each posted run and filled
     * only on the handler thread.
     */
    private Map<String, String> mSlsArgsMap;
    CGSLSConfigObject mCgSlsConfigObject;

    private CGTimestampProtocol mCGTimestampProtocol;

    /**
     * volatile because it is set and cleared from different threads: init, the handler thread,
     * refreshAppKey and the refresh path; while true it blocks duplicate getSlsConfig requests.
     */
    volatile boolean isRefreshingConfig = false;

    private CGMonitorConfigProtocol mCGMonitorConfigProtocol;

    @Override
    public void init(final Context context, final String bizId, final String uri, final OnInitListener onInitListener) {
        super.init(context, bizId, uri, onInitListener);
        if (mSlsLogHandler == null) {
            // Only the first init creates the handler; later calls keep posting to the same one.
            mSlsLogHandler = new Handler(mHandlerThread.getLooper());
        }
        // initLogProducer returns early if a config already exists, so this instance's callback is
        // registered only when this call creates the client.
        initLogProducer(context, new SlsProducerCallback(this));
        // A fresh map on every init; a queued event uses whichever map the field holds when it
        // runs.
        mSlsArgsMap = new ConcurrentHashMap<>();
        mDeviceInfo = new DeviceInfoCollector(context);
        // Loaded from preferences once per instance; a later init keeps the in-memory copy.
        if (null == mCgSlsConfigObject) {
            mCgSlsConfigObject = new CGSLSConfigObject();
        }
        LogUtil.e(TAG, "bizId=" + bizId + " local LogConfigInfo : " + mCgSlsConfigObject.toString());

        // Missing fields or a token near expiry go to the server; otherwise the stored credentials
        // are applied directly and init reports success right away.
        if (mCgSlsConfigObject.isIllegalConfig()) {
            refreshSLSConfigInfo();
        } else {
            setLogConfigInfo(mCgSlsConfigObject);
            if (!hasInit && mOnInitListener != null) {
                LogUtil.d(TAG, "local LogConfigInfo init success ! ");
                hasInit = true;
                mOnInitListener.initSuccess();
            }
        }
        Log.e("ACGGamePaaSSDK", "multiple_instances CGSLSAnalyticsService init bizId=" + bizId);
    }

    @Override
    public void refreshAppKey(String appKey) {
        super.refreshAppKey(appKey);
        // Lets a new getSlsConfig request start for the new app key even while an earlier one is
        // still marked as running.
        isRefreshingConfig = false;
    }

    @Override
    public void commitEvent(String module, String phase, Map<String, Object> args) {
        commitEvent(module, phase, args, new ServiceSendListener(this));
    }

    @Override
    public void commitEvent(final String module, final String phase, final Map<String, Object> args, final OnSendListener onSendListener) {

        // Before init there is no log handler yet: the event is dropped, as the runnable below
        // drops it while init has not run.
        if (mSlsLogHandler == null) {
            return;
        }
        mSlsLogHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events are dropped without notice when the producer client could not be created.
                if (mSlsArgsMap == null || mLogProducerClient == null) {
                    return;
                }
                mSlsArgsMap.clear();
                com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();

                // Order matters: later puts overwrite earlier ones, so for example sdkVersion
                // inside args replaces mSdkVersion under sdk_version.
                addAppInfo();
                addDeviceInfo();
                addBusinessInfo(module, phase, args);

                // Put directly, so it skips the empty-value checks in addSlsArgs.
                mSlsArgsMap.put("timestampOffset", String.valueOf(mTimestampOffset));

                if (mCGMonitorConfigProtocol == null) {
                    mCGMonitorConfigProtocol = ZennoRioService.getService(CGMonitorConfigProtocol.class);
                }
                // The monitor config service is looked up on each event until it is found; the
                // filter sees the complete field map before anything goes into the log.
                if (mCGMonitorConfigProtocol != null) {
                    // 如果对sls进行过滤
                    if (mCGMonitorConfigProtocol.isFilterMonitor(mSlsArgsMap)) {
                        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("filter this monitor, phase:")
                                .append(mSlsArgsMap.get("phase")).append(", entity:").append(mSlsArgsMap.get("entity")).append(", event:").append(mSlsArgsMap.get("event")).append(", args:"), mSlsArgsMap.get("args"), TAG);
                        return;
                    }
                }

                for (Map.Entry<String, String> slsItem : mSlsArgsMap.entrySet()) {
                    if (slsItem != null) {
                        log.putContent(slsItem.getKey(), slsItem.getValue());
                    }
                }

                // The listener hears only the result of this addLog call; a null result reports
                // nothing, and later send outcomes arrive through SlsProducerCallback instead.
                LogProducerResult logProducerResult = mLogProducerClient.addLog(log);
                if (onSendListener != null && logProducerResult != null) {
                    if (logProducerResult == LogProducerResult.LOG_PRODUCER_OK) {
                        onSendListener.sendSuccess();
                    } else {
                        onSendListener.sendFail();
                    }
                }
            }
        });

    }

    private boolean checkUt(String type, Object obj) {
        if (obj == null) {
            LogUtil.e(TAG, "commitEvent the " + type + " is mast");
            return true;
        }
        return false;
    }

    private void addAppInfo() {
        if (!TextUtils.isEmpty(mSdkVersion)) {
            addSlsArgs("sdk_version", mSdkVersion);
        }
        if (!TextUtils.isEmpty(mAppVersion)) {
            addSlsArgs("app_version", mAppVersion);
        }
        if (!TextUtils.isEmpty(mUtdid)) {
            addSlsArgs("utdid", mUtdid);
        }
    }

    /**
     * Dynamic device fields are refreshed for every event; only String values and Map values (as
     * JSON text) are kept, and other types are dropped.
     */
    private void addDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfoCollector(mContext);
        }
        mDeviceInfo.fillDynamicInfo(mContext);
        if (mDeviceInfo.getParams() != null) {
            for (String key : mDeviceInfo.getParams().keySet()) {
                Object value = mDeviceInfo.getParams().get(key);
                if (value instanceof String) {
                    addSlsArgs(key, (String) value);
                } else if (value instanceof Map) {
                    addSlsArgs(key, JSON.toJSONString(value));
                }
            }
        }
    }

    /**
     * Fixed fields come first, then fields lifted out of args, then every top-level String or Map
     * entry of dataMap; each later put overrides an earlier one with the same key.
     */
    private void addBusinessInfo(String module, String phase, Map<String, Object> dataMap) {
        if (mCgSlsConfigObject != null) {
            addSlsArgs("biz_sign", mCgSlsConfigObject.bizSig);
            addSlsArgs("token", mCgSlsConfigObject.token);
        }
        addSlsArgs("access_key", mAppKey);
        addSlsArgs("game_id", mGameId);
        addSlsArgs("game_version_id", mGameVersionId);
        addSlsArgs("game_type", mGameType);
        addSlsArgs("guid", mGuid);
        addSlsArgs("instance_id", mInstanceId);
        addSlsArgs("container_id", mContainerId);
        addSlsArgs("game_isv", mGameISV);
        addSlsArgs("module", module);
        addSlsArgs("phase", phase);
        if (mCGTimestampProtocol == null) {
            mCGTimestampProtocol = ZennoRioService.getService(CGTimestampProtocol.class);
        }
        // Falls back to device time when no timestamp service is registered.
        addSlsArgs("local_timestamp", mCGTimestampProtocol != null ? Long.toString(mCGTimestampProtocol.getTimestampWithZone()) : Long.toString(System.currentTimeMillis()));

        // Each addFilterLog call moves one key out of the nested args map into a top-level field;
        // for example args {chainId: "c7"} yields chain_id = c7 and leaves args without chainId.
        // This changes the caller's map.
        if (dataMap != null) {
            addFilterLog("event", "event", dataMap);
            addFilterLog("entity", "entity", dataMap);
            addFilterLog("chain_type", "chainType", dataMap);
            addFilterLog("chain_id", "chainId", dataMap);
            addFilterLog("game_session", "gameSession", dataMap);
            addFilterLog("region_id", "regionId", dataMap);
            addFilterLog("isv_sdk_version", "isvSdkVersion", dataMap);
            addFilterLog("timestamp_offset", "timestamp_offset", dataMap);
            addFilterLog("game_session", "gameSession", dataMap);
            addFilterLog("access_key", "accessKey", dataMap);
            addFilterLog("client_ip", "clientIp", dataMap);
            addFilterLog("user_id", "userId", dataMap);
            addFilterLog("sdk_version", "sdkVersion", dataMap);
            addFilterLog("app_version", "appVersion", dataMap);
            addFilterLog("game_id", "gameId", dataMap);
            addFilterLog("vm_id", "vmID", dataMap);
            // A top-level vmID is removed from dataMap, kept in mVmId and overrides any vm_id
            // taken from args; a non-String value throws ClassCastException at the cast.
            if (dataMap.containsKey("vmID")) {
                if (dataMap.get("vmID") != null) {
                    mVmId = (String) dataMap.remove("vmID");
                    addSlsArgs("vm_id", mVmId);
                }
            }

            // Whatever remains is added under its own key, including args itself as JSON text,
            // which by now lacks the keys moved out above.
            for (Map.Entry<String, Object> slsValue : dataMap.entrySet()) {
                if (slsValue != null) {
                    String key = slsValue.getKey();
                    Object object = slsValue.getValue();
                    if (object instanceof String) {
                        addSlsArgs(key, (String) object);
                    } else if (object instanceof Map){
                        addSlsArgs(key, JSON.toJSONString(object));
                    }
                }
            }
        }
    }

    /**
     * Acts only when args is a Map; a key present with a null value is added as the text "null"
     * through String.valueOf.
     */
    private void addFilterLog(String sls, String key, Map<String, Object> dataMap) {
        if (dataMap == null) {
            return;
        }
        if (dataMap.containsKey("args")) {
            Object object = dataMap.get("args");
            if (object instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) object;
                if (map.containsKey(key)) {
                    addSlsArgs(sls, String.valueOf(map.remove(key)));
                }
            }
        }
    }

    /**
     * Null or empty keys and values are skipped, which also keeps nulls out of the
     * ConcurrentHashMap, which rejects them.
     */
    private void addSlsArgs(String key, String value) {
        if (mSlsArgsMap == null) {
            return;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        mSlsArgsMap.put(key, value);
    }

    /**
     * Creates the shared producer once; on any exception both statics go back to null, so the next
     * init tries again and commitEvent drops events meanwhile.
     */
    private static void initLogProducer(Context context, LogProducerCallback callback) {
        // create LogProducerConfig
        if (mLogProducerConfig != null) {
            return;
        }
        try {
            mLogProducerConfig = new LogProducerConfig(context);
            mLogProducerConfig.setTopic("paas_sdk_android");
            /* 配置标签 */
            mLogProducerConfig.addTag("paas_sdk", "android");
            // Batch limits: 1024 * 1024 bytes (1 MiB) or 1024 logs per packet, a 3000 ms packet
            // timeout and 64 MiB of total buffer.
            mLogProducerConfig.setPacketLogBytes(1024 * 1024);
            mLogProducerConfig.setPacketLogCount(1024);
            mLogProducerConfig.setPacketTimeout(3000);
            mLogProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            mLogProducerConfig.setSendThreadCount(1);
            // Unsent logs are persisted under the app files dir, in up to 10 files of 1 MiB and at
            // most 65536 logs.
            mLogProducerConfig.setPersistent(1);
            mLogProducerConfig.setPersistentFilePath(context.getFilesDir() + "/log.dat");
            mLogProducerConfig.setPersistentForceFlush(1);
            mLogProducerConfig.setPersistentMaxFileCount(10);
            mLogProducerConfig.setPersistentMaxFileSize(1024 * 1024);
            mLogProducerConfig.setPersistentMaxLogCount(65536);
        /*
         * 网络连接超时时长设置
         * */
            mLogProducerConfig.setConnectTimeoutSec(10);
        /*
         * 发送超时时长设置
         * */
            mLogProducerConfig.setSendTimeoutSec(15);
        /*
         * 销毁Flusher等待超时时间设置
         * */
            mLogProducerConfig.setDestroyFlusherWaitSec(2);
        /*
         * 销毁Sender等待超时时间设置
         * */
            mLogProducerConfig.setDestroySenderWaitSec(2);
        /*
         * 压缩类型
         * */
            mLogProducerConfig.setCompressType(1);
        /*
         * NTP校时阀值设置
         * */
            mLogProducerConfig.setNtpTimeOffset(3);
        // 最大日志保存时间设置
            mLogProducerConfig.setMaxLogDelayTime(7 * 24 * 60 * 60);
            // Both drop flags are set to 0, the opposite of the 1 used to switch on persistence
            // above; the delay window set just before is 7*24*60*60 = 604800 seconds.
            mLogProducerConfig.setDropDelayLog(0);
            mLogProducerConfig.setDropUnauthorizedLog(0);

            // The callback passed here stays with the client, so every result goes to the instance
            // that created it.
            mLogProducerClient = new LogProducerClient(mLogProducerConfig, callback);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            mLogProducerConfig = null;
            mLogProducerClient = null;
        }
    }

    /**
     * Only unauthorized and invalid-parameter results request a config refresh; OK is ignored and
     * any other result is only logged as ordinal:name.
     */
    final void logProducerCallback(int resultCode) {
        LogProducerResult logProducerResult = LogProducerResult.fromInt(resultCode);
        switch (logProducerResult) {
            case LOG_PRODUCER_OK:
                break;
            case LOG_PRODUCER_SEND_UNAUTHORIZED:
            case LOG_PRODUCER_PARAMETERS_INVALID:
                LogUtil.e(TAG, "send failed logProducerResult ： " + logProducerResult);
                refreshSLSConfigInfo();
                break;
            default:
                StringBuilder errorString = new StringBuilder()
                        .append(logProducerResult.ordinal())
                        .append(":").append(logProducerResult.name());
                LogUtil.e(TAG, " result ： " + errorString);
                break;
        }
    }

    /**
     * Scheduled by setRetryInterval; clearing the flag lets refreshSLSConfigInfo send a request
     * again after the delay.
     */
    private Runnable delayRefreshConfigRunable = new Runnable() {
        @Override
        public void run() {
            isRefreshingConfig = false;
            LogUtil.e(TAG, StringLogUtil.newBuilderWith("refreshSLSConfigInfo setRetryInterval isRefreshingConfig ： ")
                    .append(isRefreshingConfig).toString());
        }
    };

    /**
     * Returns at once while the flag is set; the flag is reset here when the request cannot be
     * started, and otherwise stays set until refreshAppKey or delayRefreshConfigRunable clears it.
     */
    private void refreshSLSConfigInfo() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("refreshSLSConfigInfo isRefreshingFailed ： ")
                .append(isRefreshingConfig).append(" bizId="), mBizId, TAG);
        if (isRefreshingConfig) {
            return;
        }
        isRefreshingConfig = true;
        LogUtil.e(TAG, StringLogUtil.newBuilderWith("remote isRefreshingConfig : ").append(isRefreshingConfig).toString());

        try {
            // The service is looked up per bizId; the request is a POST to getSlsConfig with an
            // empty parameter map, and its answer is handled in ConfigRefreshCallBack.
            CGHttpRequestProtocol cgHttpRequestProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGHttpRequestProtocol.class);

            if (cgHttpRequestProtocol == null) {
                isRefreshingConfig = false;
                return;
            }
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            CGHttpRequest request = new CGHttpRequest(mBizId);
            request.apiName = "getSlsConfig";
            request.version = "1.0";
            request.parameters = mapParam;
            request.method = "POST";
            request.needSendErrorEvent = true;
            request.chainType = "0";
            cgHttpRequestProtocol.asyncRequest(request, new ConfigRefreshCallBack(this));
        } catch (Exception e) {
            isRefreshingConfig = false;
            LogUtil.e(TAG, StringLogUtil.newBuilderWith("remote logConfig Exception ： bizId=").append(mBizId).toString(), e);
        }
    }

    /**
     * Removing first keeps at most one pending reset, and each call restarts the 10-second wait.
     */
    final void setRetryInterval() {
        mSlsLogHandler.removeCallbacks(delayRefreshConfigRunable);
        mSlsLogHandler.postDelayed(delayRefreshConfigRunable, RETRY_INTERVAL);
    }

    /**
     * Writes to the shared static config, so the most recent caller's credentials and destination
     * apply to every instance; it does nothing when the producer was never created.
     */
    private static void setLogConfigInfo(CGSLSConfigObject cgSlsConfigObject) {
        if (mLogProducerConfig == null) {
            return;
        }
        mLogProducerConfig.resetSecurityToken(cgSlsConfigObject.accessKeyId, cgSlsConfigObject.accessKeySecret, cgSlsConfigObject.token);
        mLogProducerConfig.setEndpoint(cgSlsConfigObject.logEndpoint);
        mLogProducerConfig.setProject(cgSlsConfigObject.logProject);
        mLogProducerConfig.setLogstore(cgSlsConfigObject.logStore);
    }

    final void updateConfig(CGSLSConfigObject cgSlsConfigInfo) {
        // Persisted before applying; the caller has already replaced mCgSlsConfigObject.
        CGSLSConfigObject.updateConfig(mContext, cgSlsConfigInfo);
        LogUtil.e(TAG, StringLogUtil.newBuilderWith("updateConfig : ").append(cgSlsConfigInfo.toString()).toString());
        setLogConfigInfo(cgSlsConfigInfo);
    }
}
