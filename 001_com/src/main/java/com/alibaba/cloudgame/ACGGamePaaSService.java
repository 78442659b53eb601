/*
 * Manages one cloud-game SDK session per business id. instanceWithBizId keeps up to six instances
 * in a static map, and the static getters always reach the instance keyed by the default id.
 * ACGCoreManager.init stores the application context and credentials and registers per-bizId
 * reporting and control services through ZennoRioService. It then either loads plugins or, when
 * inner init has already run, reruns JS-core init; innerInit later marks the instance ready and
 * broadcasts success. Most public calls in the inner manager classes look up this bizId's
 * CGGameCoreProtocol at call time and forward to it, doing nothing when it is not registered.
 * Controller input is routed to gamepad, keyboard/mouse or touch handlers from HID flags, key-code
 * ranges and the player index set by setDefaultGamepadIndex.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.zennorio.logs.StringLogUtil;

import com.alibaba.cloudgame.base.analytics.PaasUTProtocolImpl;
import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.global.DeviceInfoCollector;
import com.alibaba.cloudgame.base.global.GlobalInfoStore;
import com.alibaba.cloudgame.base.utils.LogProtocolImpl;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.common.CloudGameUtils;
import com.alibaba.cloudgame.common.DisplayInfoUtil;
import com.alibaba.cloudgame.common.ThreadContext;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.paassdk.FeatureFlags;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.ReportExtraInfo;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.adapter.CGSystemInfoAdapter;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGHid;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.cloudgame.service.model.gamepad.CGControlConfig;
import com.alibaba.cloudgame.service.plugin_protocol.CGGameCoreInitProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGImageLoaderProtocol;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGControlProtocol;
import com.alibaba.cloudgame.service.protocol.CGEmasInitProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.protocol.crash.ICrashReporterProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.utils.CGGlobalUtils;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance owns six manager objects created in its constructor. They are inner classes, so
 * they read and write this instance's fields (mBizId, mAppKey, mPlayerIndex, mHasInnerInit,
 * mPaasUTProtocol) directly instead of receiving them as arguments.
 */
public class ACGGamePaaSService {
    private final static String TAG = "ACGGamePaaSService";
    /**
     * Key of the instance behind every static shortcut such as addListener, getCoreManager or
     * getUtilManager, so single-session callers never pass a bizId.
     */
    private final static String ACG_DEFAULT_BIZ_ID = "acg-default-instance";

    /**
     * Public constants for callers; nothing in this class reads them, and bitrate values only pass
     * through where callers hand them to setBitrate or prepare.
     */
    public static final int CLOSE_BITRATE_ADAPTION = 0;
    public static final int DEFAULT_BITRATE = -1;
    public static final int DEFAULT_BITRATE_ADAPTION = -1;
    public static final int OPEN_BITRATE_ADAPTION = 1;

    /**
     * Caps how many distinct bizIds can get an instance; it is also used as the initial capacity
     * of the map.
     */
    private final static int MAX_INSTANCE_COUNT = 6;
    /**
     * Entries are only ever added in this class, never removed, so a bizId keeps its instance and
     * its slot for the life of the process.
     */
    private final static Map<String, ACGGamePaaSService> SERVICE_INSTANCE_MAP = new HashMap<>(MAX_INSTANCE_COUNT);

    //paas sdk 版本
    private final static String PAAS_SDK_VER = "2.14.0";

    /**
     * Credentials stored by init and replaced by refreshConfig. mApiToken only comes from init's
     * extendParams or refreshConfig's map, so it can stay null.
     */
    private String mApiToken;
    private String mAppKey;
    private String mAppSecret;
    /**
     * -1 means no player slot is chosen: onKeyEvent and defaultGenericMotionEvent drop input while
     * it is negative. setDefaultGamepadIndex sets it, and the value also selects the gamepad slot
     * passed to the pad handler.
     */
    private int mPlayerIndex = -1;

    /**
     * Set by innerInit and never reset in this class. It gates prepare, refreshConfig,
     * requestRegionList and requestGameState, and makes a repeated init rerun JS-core init instead
     * of loading plugins again.
     */
    private boolean mHasInnerInit = false;

    /**
     * Handler id that ties init, plugin loading and the init success or warning listener events
     * together. init and loadUnReadyPlugin create it lazily when empty, and an init after inner
     * init replaces it.
     */
    String mInitHandlerId = "";

    /**
     * Last object accepted by prepare; prepareAction reads mixGameId and region from it.
     */
    private CGGamePrepareObj mCgGamePrepareObj;
    /**
     * Not read or written anywhere in this class; volatile makes a write from one thread visible
     * to readers on another.
     */
    volatile boolean mIsGameCoreInit = false;

    /**
     * One callback object per instance, handed to every plugin load and reload so the plugin
     * manager reports back to this instance.
     */
    private final CGPluginManager.PluginCallBack mPluginCallBack = new PluginCallback(this);

    /**
     * Holds the application context only, because init unwraps an Activity or other context before
     * storing it.
     */
    Context mContext;

    /**
     * Per-bizId listener hub, registered in the constructor. Init warnings, the init-not-finished
     * warning and the success event are all fired through it.
     */
    final CGPaaSListenerProtocol mListenerProtocol;

    /**
     * Created lazily by initProtocol. prepare, requestRegionList, reportInit and buildInitParam
     * dereference it, so they need an init that got past its appKey and appSecret checks.
     */
    private CGPaasUTProtocol mPaasUTProtocol;
    /**
     * The map passed to init, kept by reference and sent as extendParams in the JS init payload
     * when it is not empty.
     */
    private Map<String, String> mExtendParams;
    /**
     * Key for every multi-instance service lookup and registration made by this instance and its
     * managers.
     */
    final String mBizId;

    /**
     * The managers are created once in the constructor, and each getter returns the same object
     * for the instance's whole lifetime.
     */
    private final ACGCoreManager mACGCoreManager;

    private final ACGRegionManager mACGRegionManager;

    private final ACGControllerManager mACGControllerManager;

    private final ACGInteractManager mACGInteractManager;

    private final ACGUtilManager mACGUtilManager;

    private final ACGBandwithControlManager mACGBandwithControlManager;

    static {
        // Process-wide services registered at class load and shared by every instance. They exist
        // before any constructor runs, which initProtocol and buildInitParam rely on when they
        // fetch CGSystemInfoProtocol and dereference it.
        ZennoRioService.registerService(CGGlobalInfoProtocol.class, new GlobalInfoStore());
        ZennoRioService.registerService(CGLogProtocol.class, new LogProtocolImpl());
        ZennoRioService.registerService(CGSystemInfoProtocol.class, new CGSystemInfoAdapter());
    }

    /**
     * Only instanceWithBizId creates instances. The listener manager is registered under this
     * bizId right away, so addEventListener works before init is called.
     */
    private ACGGamePaaSService(String bizId) {
        mBizId = bizId;
        mACGCoreManager = new ACGCoreManager();
        mACGRegionManager = new ACGRegionManager();
        mACGControllerManager = new ACGControllerManager();
        mACGInteractManager = new ACGInteractManager();
        mACGUtilManager = new ACGUtilManager();
        mACGBandwithControlManager = new ACGBandwithControlManager();
        mListenerProtocol = new PaaSListenerManager(mBizId);
        ZennoRioService.registerMultipInstanceService(mBizId, CGPaaSListenerProtocol.class,
                mListenerProtocol);
    }

    /**
     * Static shortcut to the default-bizId instance; multi-instance callers use addEventListener
     * on their own instance instead.
     */
    public static boolean addListener(CGPaaSListener cgPaaSListener) {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.addEventListener(cgPaaSListener);
    }

    /**
     * 构建初始化参数
     */
    private JSONObject buildInitParam() {
        CGSystemInfoProtocol paasSystemInfoAdapter = ZennoRioService.getService(CGSystemInfoProtocol.class);
        // The utdid prefers the value in the shared system info map and falls back to the
        // context-based device id when the adapter or map is missing or the value is empty.
        String utdid = "";
        if (paasSystemInfoAdapter != null && paasSystemInfoAdapter.getSystemInfoMap() != null) {
            utdid = String.valueOf(paasSystemInfoAdapter.getSystemInfoMap().get("utdid"));
        }
        Map<String, Object> initParams = new HashMap();
        initParams.put("appKey", mAppKey);
        initParams.put("utdid", TextUtils.isEmpty(utdid) ? UTDevice.getUtdid(mContext) : utdid);
        LogUtil.e(TAG, "buildInitParam utdid:" + initParams.get("utdid"));
        // sdkVersion comes through the default instance's util manager, but getVersion returns the
        // constant, so every bizId sends the same value.
        initParams.put("sdkVersion", getUtilManager().getVersion());
        initParams.put("appVersion", CloudGameUtils.getAppVersion(mContext));
        // Needs mPaasUTProtocol, so this payload can only be built after initProtocol has run for
        // this instance.
        initParams.put("chainId", mPaasUTProtocol.getChainId("0"));
        initParams.put(CGJSRuntimeType.getJSRuntimeKey(), CGConfig.getInstance().getJSRuntimeType().getDesc());
        if (mExtendParams != null && !mExtendParams.isEmpty()) {
            initParams.put("extendParams", mExtendParams);
        }
        // Environment switch read from preferences. 1 sends env=pre, 2 leaves env out of the
        // payload, and 0 (the default when unset) or any other value sends env=prod. Example: a
        // stored 2 produces a payload with no env key.
        int env = StorageTools.getPreferenceInt(mContext, "env_android", 0);
        if (env == 1) {
            initParams.put("env", "pre");
        } else if (env != 2) {
            initParams.put("env", "prod");
        }
        return new JSONObject(initParams);
    }

    /**
     * Records the JS-init start time on the core manager, then starts JS-core init under the
     * current mInitHandlerId. If no CGJSCoreProtocol is registered for this bizId, nothing starts,
     * but the start time has still been overwritten.
     */
    final void callJsInit() {
        getACGCoreManager().mJSInitStartTime = System.currentTimeMillis();
        CGJSCoreProtocol cgJSCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGJSCoreProtocol.class);
        if (cgJSCoreProtocol != null) {
            StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("cgJSCoreProtocol init bizId="), mBizId, TAG);
            cgJSCoreProtocol.init(mInitHandlerId, buildInitParam(), new JsInitResultCallback(this));
        }
    }

    /**
     * The static getters return the managers of the default-bizId instance only; other sessions
     * are reached through instanceWithBizId and the instance getters.
     */
    public static ACGBandwithControlManager getACGBandwithControlManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGBandwitchControlManager();
    }

    /**
     * Returns the process-wide CGPluginManager singleton, which is the same object for every
     * instance.
     */
    public static CGPluginManager getCGPluginManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGPluginManager();
    }

    public static ACGControllerManager getControllerManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGControllerManager();
    }

    public static ACGCoreManager getCoreManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGCoreManager();
    }

    public static ACGInteractManager getInteractManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGInteractManager();
    }

    public static ACGRegionManager getRegionManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGRegionManager();
    }

    public static ACGUtilManager getUtilManager() {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.getACGUtilManager();
    }

    /**
     * 初始化控制库的Protocol
     */
    private void initControlAar() {
        // The control library is looked up by class name so it can be left out of the build; its
        // adapter needs a public constructor taking the bizId string.
        try {
            Class<?> cls = Class.forName("com.alibaba.cloudgame.extend.control.CGControlAdapter");
            Constructor<?> constructor = cls.getConstructor(String.class);
            final Object controlProtocol = constructor.newInstance(mBizId);
            ZennoRioService.registerMultipInstanceService(mBizId, CGControlProtocol.class, controlProtocol);
            Log.e(TAG, "CGControlProtocol implementation, protocol adapter=" + controlProtocol);
        } catch (Exception e) {
            Log.e(TAG, "CGControlProtocol not found");
        }
    }

    /**
     * 初始化多实例插件的依赖协议
     */
    final void initPluginMultiProtocol() {
        //初始化生命周期监听
        CGGameCoreInitProtocol initCallbackImp = ZennoRioService.getService(CGGameCoreInitProtocol.class);
        // Both services are single-instance registrations that are handed this bizId; either one
        // is skipped when it is not registered.
        if (initCallbackImp != null) {
            initCallbackImp.init(mBizId);
        }
        //初始化emas服务
        CGEmasInitProtocol emasInitBackImp = ZennoRioService.getService(CGEmasInitProtocol.class);
        if (emasInitBackImp != null) {
            emasInitBackImp.init(mBizId);
        }
    }

    private void initProtocol() {
        // The null check limits the body to one run per instance, so repeated init calls do not
        // re-register the reporting services or re-add device params.
        if (mPaasUTProtocol == null) {
            CGSystemInfoProtocol paasSystemInfoAdapter = ZennoRioService.getService(CGSystemInfoProtocol.class);
            // Device parameters go into the one system info adapter shared by all instances. The
            // adapter is dereferenced without a check, relying on the static registration.
            paasSystemInfoAdapter.addParams(new DeviceInfoCollector(mContext).getParams());
            // The reporter is built with the appKey known at first init; refreshConfig later calls
            // refreshAppKey to change it.
            mPaasUTProtocol = new PaasUTProtocolImpl(mBizId, PAAS_SDK_VER);
            mPaasUTProtocol.refreshAppKey(mAppKey);
            ZennoRioService.registerMultipInstanceService(mBizId, CGPaasUTProtocol.class, mPaasUTProtocol);
            CGReportExtraInfoProtocol cgReportExtraInfoProtocol = new ReportExtraInfo(mBizId);
            ZennoRioService.registerMultipInstanceService(mBizId, CGReportExtraInfoProtocol.class, cgReportExtraInfoProtocol);

            initControlAar();
        }
    }

    /**
     * 内部被动初始化
     */
    final void innerInit(String bizId) {
        // Reached once plugins are ready. The flag makes every later call return at once, so
        // success is broadcast at most once per instance.
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("innerInit() called isAllPluginReady()  :::").append(isAllPluginReady()).append("     mHasInnerInit  :::  ").append(mHasInnerInit).append(" bizId="), mBizId, TAG);
        if (mHasInnerInit) {
            return;
        }
        //更新下api config
        CGApiConfigProtocol apiConfigImpl = ZennoRioService.getService(CGApiConfigProtocol.class);
        // Uses the context stored through ContextUtil by init. CGApiConfigProtocol is dereferenced
        // without a check, so it must be registered by this point.
        apiConfigImpl.setConfigData(ContextUtil.getContext());
        // An empty bizId skips crash registration but still marks init as done below.
        registerCrashCollection(bizId);
        // Set before the global flag and the success events, so a listener reacting to
        // onStateChange already finds this instance initialized and can call prepare.
        mHasInnerInit = true;
        CGGlobalInfoProtocol globalInfoProtocol = ZennoRioService.getService(CGGlobalInfoProtocol.class);
        // Global flag, not per-bizId: any instance finishing inner init sets it for the whole
        // process.
        globalInfoProtocol.setJsCoreInitFinish(true);
        sendInitSuccess(bizId);
        reportInit("initAllSuccess");
    }

    /**
     * multi instance support
     *
     * @param bizId
     * @return
     */
    public static ACGGamePaaSService instanceWithBizId(String bizId) {
        // A null or empty bizId is rejected with IllegalArgumentException instead of being mapped
        // to the default instance.
        if (TextUtils.isEmpty(bizId)) {
            throw new IllegalArgumentException("bizId must not be empty");
        }
        Log.e(TAG, "instanceWithBizId bizId : " + bizId);
        if (SERVICE_INSTANCE_MAP.containsKey(bizId)) {
            return SERVICE_INSTANCE_MAP.get(bizId);
        } else {
            // Creates a new instance only while the map holds fewer than MAX_INSTANCE_COUNT
            // entries. Past that, it logs and returns null. An existing bizId always gets back the
            // same instance.
            if (SERVICE_INSTANCE_MAP.size() < MAX_INSTANCE_COUNT) {
                ACGGamePaaSService instance = new ACGGamePaaSService(bizId);
                SERVICE_INSTANCE_MAP.put(bizId, instance);
                return instance;
            } else {
                Log.e(TAG, "instanceWithBizId exceeded the maximum number of supported instances! bizId= " + bizId);
            }
        }
        return null;
    }

    /**
     * 尝试加载未加载的插件
     *
     * @param loadSource
     * @param isSdkNeedQuickStart
     */
    private void loadUnReadyPlugin(String loadSource, boolean isSdkNeedQuickStart) {
        // Loads only when a plugin manager exists and some plugin is still missing; with
        // everything ready it returns without calling the manager.
        if (validPluginManager() && !isAllPluginReady()) {
            if (TextUtils.isEmpty(mInitHandlerId)) {
                // Creates the handler id only when init has not, so loading triggered later
                // reports under the same id that init returned.
                mInitHandlerId = CloudGameUtils.getTimeStampFormatTimeString();
            }
            // loadSource tells the plugin manager why loading started: type_start from a gated API
            // call, type_user from loadPlugin.
            getCGPluginManager().loadUnReadyPlugin(mBizId, mPluginCallBack, mInitHandlerId, loadSource, isSdkNeedQuickStart);
        }
    }

    /**
     * Copies the caller's prepare fields into the core-side object one by one, so a new field in
     * CGGamePrepareObj reaches the game core only once a line is added here.
     */
    private void prepareAction(String handlerId, CGGamePrepareObj cgGamePrepareObj, boolean bindAppSuccess) {
        // deviceType is dereferenced, so prepare needs it set. "tv" and "mobile" write the shared
        // from param; any other value leaves whatever an earlier call stored.
        if (cgGamePrepareObj.deviceType.equals("tv")) {
            ZennoRioService.getService(CGSystemInfoProtocol.class).addParam("from", "AndroidTv");
        } else if (cgGamePrepareObj.deviceType.equals("mobile")) {
            ZennoRioService.getService(CGSystemInfoProtocol.class).addParam("from", "android");
        }
        CGGameCorePrepareObj corePrepareObj = new CGGameCorePrepareObj();
        // mixGameId and region come from mCgGamePrepareObj; prepare assigns it to the same object
        // just before calling here, so both sources hold the same values.
        corePrepareObj.mixGameId = mCgGamePrepareObj.mixGameId;
        corePrepareObj.region = mCgGamePrepareObj.region;
        corePrepareObj.userId = cgGamePrepareObj.userId;
        corePrepareObj.token = cgGamePrepareObj.token;
        corePrepareObj.userLevel = cgGamePrepareObj.userLevel;
        corePrepareObj.autoReconnect = cgGamePrepareObj.autoReconnect;
        corePrepareObj.gameCmdParam = cgGamePrepareObj.gameCmdParam;
        corePrepareObj.linkPlay = cgGamePrepareObj.linkPlay;
        corePrepareObj.gameSession = cgGamePrepareObj.gameSession;
        corePrepareObj.force264 = cgGamePrepareObj.force264;
        corePrepareObj.forceStart = cgGamePrepareObj.forceStart;
        corePrepareObj.deviceType = cgGamePrepareObj.deviceType;
        corePrepareObj.disableAutoAdapterView = cgGamePrepareObj.disableAutoAdapterView;
        corePrepareObj.requireControllerData = cgGamePrepareObj.requireControllerData;
        // Caller extras are copied first and bindAppSuccess is added afterwards, so a
        // caller-supplied bindAppSuccess key is overwritten. A chainId key never arrives here
        // because prepare removes it beforehand.
        corePrepareObj.extraParams.putAll(cgGamePrepareObj.extraParams);
        corePrepareObj.extraParams.put("bindAppSuccess", bindAppSuccess);
        corePrepareObj.bitrateSelfAdaption = cgGamePrepareObj.bitrateSelfAdaption;
        corePrepareObj.bitrate = cgGamePrepareObj.bitrate;
        corePrepareObj.resolution = cgGamePrepareObj.resolution;
        corePrepareObj.fps = cgGamePrepareObj.fps;
        corePrepareObj.vipLevel = cgGamePrepareObj.vipLevel;
        corePrepareObj.controllerIds = cgGamePrepareObj.controllerIds;
        corePrepareObj.manualReconnect = cgGamePrepareObj.manualReconnect;
        corePrepareObj.connectType = cgGamePrepareObj.connectType;
        // Without the game core plugin the prepare request goes nowhere and is only logged.
        CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
        if (cgGameCoreProtocol != null) {
            cgGameCoreProtocol.prepare(handlerId, corePrepareObj);
        } else {
            LogUtil.e(TAG, "cgGameCoreProtocol  prepare null ,check gamecoreplugin install success");
        }
    }

    /**
     * 注册崩溃收集
     */
    final void registerCrashCollection(String bizId) {
        if (TextUtils.isEmpty(bizId)) {
            LogUtil.e(TAG, "registerCrashCollection bizId is empty!");
            return;
        }
        // Optional: with no crash reporter registered nothing happens. The reporter receives the
        // application context from init and the SDK version constant.
        ICrashReporterProtocol crashReporterProtocol = ZennoRioService.getService(ICrashReporterProtocol.class);
        if (crashReporterProtocol != null) {
            LogUtil.e(TAG, "ICrashReporterProtocol  initialize");
            crashReporterProtocol.initialize(mContext, bizId, getUtilManager().getVersion());
        }
    }

    /**
     * Counterpart of addListener, acting on the default-bizId instance.
     */
    public static boolean removeListener(CGPaaSListener cgPaaSListener) {
        ACGGamePaaSService instance = instanceWithBizId(ACG_DEFAULT_BIZ_ID);
        return instance.removeEventListener(cgPaaSListener);
    }

    /**
     * Sends a custom init event tagged with the current appKey. mPaasUTProtocol must already
     * exist, so this can only run after initProtocol.
     */
    final void reportInit(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("appKey", mAppKey);
        mPaasUTProtocol.trackCustomEvent("0", "init", "paas", params);
    }

    /**
     * Emits the warning through this instance's listeners under the caller's handler id and as a
     * monitor event under the given bizId; every caller passes mBizId.
     */
    private void sendInitNotFinish(String handlerId, String bizId) {
        mListenerProtocol.onListener(handlerId, "onWarning", "10", "103020", "sdk初始化未完成");
        Map<String, Object> params = new HashMap<>();
        params.put("level", "onWarning");
        // Fixed build descriptor string, attached to both the init-not-finished and the
        // init-success monitor events.
        params.put("buildInfo", "d50c82f_20230721181327_release/2.14.0_2.14.0_2.14.0.23071819");
        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103020",
                "sdk初始化未完成", params, bizId);
    }

    /**
     * Uses mInitHandlerId, so the success event pairs with the id init returned. The monitor
     * params also carry the timing map from getInitExtendParams with status 1.
     */
    final void sendInitSuccess(String bizId) {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("sendInitSuccess bizId="), mBizId, TAG);
        mListenerProtocol.onListener(mInitHandlerId, "onStateChange", "10", "103010", "sdk初始化成功");
        Map<String, Object> params = new HashMap<>();
        params.put("level", "onStateChange");
        params.put("buildInfo", "d50c82f_20230721181327_release/2.14.0_2.14.0_2.14.0.23071819");
        params.putAll(getACGCoreManager().getInitExtendParams(1));
        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103010",
                "sdk初始化成功", params, bizId);
        // JsInitManager is told about success after both the listener and the report event have
        // gone out.
        JsInitManager.Holder.INSTANCE.onInitSuccess();
    }

    /**
     * Starts plugin loading in quick-start mode without waiting, so the gated caller still reports
     * not-ready in the same call.
     */
    private void sendPluginLoadingEventAndLoad() {
        LogUtil.e(TAG, "远程插件未初始化成功，开始加载");
        loadUnReadyPlugin("type_start", true);
    }

    /**
     * False when no plugin manager is available. getCGPluginManager resolves through the
     * default-bizId instance, but it yields the shared singleton either way.
     */
    private boolean validPluginManager() {
        if (getCGPluginManager() == null) {
            StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("未调用paassdk初始化方法 bizId="), mBizId, TAG);
            return false;
        }
        return true;
    }

    /**
     * Per-instance listener registration; the boolean is whatever the listener manager returns.
     */
    public boolean addEventListener(CGPaaSListener cgPaaSListener) {
        return mListenerProtocol.addListener(cgPaaSListener);
    }

    /**
     * Each of these getters logs the bizId on every call before returning the field.
     */
    public ACGBandwithControlManager getACGBandwitchControlManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGBandwitchControlManager mBizId : "), mBizId, TAG);
        return mACGBandwithControlManager;
    }

    public ACGControllerManager getACGControllerManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGControllerManager mBizId : "), mBizId, TAG);
        return mACGControllerManager;
    }

    public ACGCoreManager getACGCoreManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGCoreManager mBizId : "), mBizId, TAG);
        return mACGCoreManager;
    }

    public ACGInteractManager getACGInteractManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGInteractManager mBizId : "), mBizId, TAG);
        return mACGInteractManager;
    }

    /**
     * Unlike the other getters, this returns a process-wide singleton rather than an object owned
     * by this instance.
     */
    public CGPluginManager getACGPluginManager() {
        LogUtil.e(TAG, StringLogUtil.newBuilderWith("getACGPluginManager mBizId : ").append(mBizId).toString());
        return CGPluginManager.getInstance();
    }

    public ACGRegionManager getACGRegionManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGRegionManager mBizId : "), mBizId, TAG);
        return mACGRegionManager;
    }

    public ACGUtilManager getACGUtilManager() {
        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("getACGUtilManager mBizId : "), mBizId, TAG);
        return mACGUtilManager;
    }

    /**
     * 判断所有的插件是否准备就绪
     *
     * @return boolean
     */
    protected boolean isAllPluginReady() {
        // Readiness is tracked by the shared plugin manager, so the answer is the same for every
        // bizId.
        return validPluginManager() && getCGPluginManager().isAllPluginReady();
    }


    public boolean removeEventListener(CGPaaSListener cgPaaSListener) {
        return mListenerProtocol.removeListener(cgPaaSListener);
    }

    /**
     * Thin forwarders to this bizId's game core; calls made before the core plugin is registered
     * are dropped.
     */
    public class ACGBandwithControlManager {

        public void enableAdjustBandwithRate(boolean enable) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.enableAdjustBandwithRate(enable);
            }
        }

        public void reportDownloadedBytes(long downloadedBytes) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.reportDownloadedBytes(downloadedBytes);
            }
        }

        public void updateBandwithConfig(int packageCount, double firstTimeCost, boolean needLog) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.updateBandwithConfig(packageCount, firstTimeCost, needLog);
            }
        }
    }

    public class ACGUtilManager {

        /**
         * 网速测试,返回本次测试的handleId
         *
         * @param timeOut 超时时间
         * @return 本次网络测试的handleId
         */
        public String checkNetworkSpeed(final long timeOut) {
            // The handle id is returned even when no core is registered, in which case no speed
            // test is started under it.
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.checkNetworkSpeed(handleId, timeOut);
            }
            return handleId;
        }

        /**
         * 获取容器IP
         *
         * @return
         */
        public String getContainerIP() {
            // Reads the service registered without a bizId, unlike the per-bizId lookups in the
            // rest of this class, and returns an empty string when none is registered.
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getService(CGGameCoreProtocol.class);
            return cgGameCoreProtocol != null ? cgGameCoreProtocol.getContainerIP() : "";
        }

        /**
         * 获取sdk版本信息
         *
         * @return
         */
        public String getVersion() {
            // Returns the constant that is also sent as sdkVersion at init and handed to the crash
            // reporter.
            return PAAS_SDK_VER;
        }
    }

    /**
     * Forwards UI, lifecycle, media and data calls to this bizId's game core; the string getters
     * return an empty string when the service is missing.
     */
    public class ACGInteractManager {

        /**
         * 返回显示尺寸
         *
         * @return
         */
        public String getDisplaySize() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            return cgGameCoreProtocol != null ? cgGameCoreProtocol.getDisplaySize() : "";
        }

        public String getGameSession() {
            // The session is read from the game info service, not from the core service.
            CGGameInfoProtocol cgGameInfoProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameInfoProtocol.class);
            return cgGameInfoProtocol != null ? cgGameInfoProtocol.getGameSession() : "";
        }

        /**
         * 通知actionResult执行结果
         *
         * @param params
         */
        public void notifyActionResult(CGNotifyActionResultParams params) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.notifyActionResult(params);
            }
        }

        public void onConfigurationChanged(Configuration playGameConfig) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onConfigurationChanged(playGameConfig);
            }
        }

        public void onMultiWindowModeChanged(boolean isInMultiWindowModel, Configuration newConfig) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onMultiWindowModeChanged(isInMultiWindowModel, newConfig);
            }
        }


        public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration playGameConfig) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onPictureInPictureModeChanged(isInPictureInPictureMode, playGameConfig);
            }
        }


        public void onRequestPermissionsResult(int requestCode, String[] strs, int[] ints) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onRequestPermissionsResult(requestCode, strs, ints);
            }
        }


        public void remoteBusDownloadVideo(String url, boolean add, String downloadPath) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusDownloadVideo(url, add, downloadPath);
            }
        }


        public void remoteBusSetDownloadPicturePath(boolean add) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusSetDownloadPicturePath(add);
            }
        }


        public void remoteBusStopDownloadVideo() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusStopDownloadVideo();
            }
        }


        public void remoteBusStopUploadPicture() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusStopUploadPicture();
            }
        }


        public void remoteBusUploadPicture(String url, boolean upload) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusUploadPicture(url, upload);
            }
        }


        /**
         * Unlike the other gated calls, this returns "0" instead of the new handle id when the SDK
         * is not ready, so a request that never started can be told apart from a real one.
         */
        public String requestGameState(String method, String data) {
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            // Plugins not ready: loading is started and the warning is sent in the same call.
            if (!isAllPluginReady()) {
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handleId, mBizId);
                return "0";
            }
            // Plugins ready but innerInit not yet run: only the warning is sent, with no new load.
            if (!mHasInnerInit) {
                sendInitNotFinish(handleId, mBizId);
                return "0";
            }
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.requestGameState(handleId, method, data);
            }
            return handleId;
        }


        public void retryConnectServer() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.retryConnectServer();
            }
        }

        /**
         * Only resetGamePadStatus is handled; an empty cmd or any other command is ignored. params
         * must be a decimal player index, e.g. "2" resets pad 2, while "abc" or null ends in the
         * NumberFormatException branch and is only logged.
         */
        public void sendCmd(String cmd, String params) {
            if (!TextUtils.isEmpty(cmd)) {
                if (cmd.equals("resetGamePadStatus")) {
                    try {
                        int playerIndex = Integer.parseInt(params);
                        // 重置某个手柄状态
                        CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
                        if (cgGameCoreProtocol != null) {
                            cgGameCoreProtocol.resetGamePadInfo(playerIndex);
                        }

                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, "sendCmd NumberFormatException");
                    }
                }
            }
        }

        /**
         * 发送数据给游戏
         *
         * @param data
         */
        public void sendDataToGame(byte[] data) {
            // The bytes go to the core unchanged; this layer makes no size or content check.
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.sendDataToGame(data);
            }
        }

        /**
         * 发送数据给游戏
         *
         * @param data
         * @param params
         */
        public void sendDataToGame(byte[] data, HashMap<String, Object> params) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.sendDataToGame(data, params);
            }
        }

        /**
         * 发送字符串给游戏
         *
         * @param msg
         */
        public void sendTextToGame(String msg) {
            // Text is delivered through the core's serviceSendCommand.
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.serviceSendCommand(msg);
            }
        }

        public void setAudioMute(Context context, boolean mute) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setAudioMute(context, mute);
            }
        }

        /**
         * 设置bitrate
         *
         * @param bitrate
         * @param bitrateAdaptionStatus
         */
        @Deprecated
        public void setBitrate(int bitrate, int bitrateAdaptionStatus) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                // The application context stored by init is passed on, not a caller-supplied
                // context.
                cgGameCoreProtocol.setBitrate(mContext, bitrate, bitrateAdaptionStatus);
            }
        }

        public String setGamingConfig(JSONObject jsonObject) {
            // A fresh handle id is returned whether or not a core is registered.
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setGamingConfig(jsonObject, handleId);
            }
            return handleId;
        }

        /**
         * 设置远程日志上传
         *
         * @param enableLog
         * @param tags
         */
        public void setRemoteLogEnable(boolean enableLog, String[] tags) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                // enableLog picks between enabling with the tag filter and disabling; tags are
                // ignored when disabling.
                if (enableLog) {
                    cgGameCoreProtocol.enableRemoteLog(tags);
                } else {
                    cgGameCoreProtocol.disableRemoteLog();
                }
            }
        }

        public void setVideoSize(Context context, int videoSize) {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                // The caller's context is reduced to its application context before forwarding.
                cgGameCoreProtocol.setVideoSize(context.getApplicationContext(), videoSize);
            }
        }

    }

    /**
     * control manager
     */
    public class ACGControllerManager {

        /**
         * 当前keycode 是否为方向键
         *
         * @return
         */
        private boolean isKeyboardGpadCodeRange(int keyCode) {
            // Matches the four plain D-pad directions, KEYCODE_DPAD_UP through KEYCODE_DPAD_RIGHT
            // (19 to 22), and the four diagonals, KEYCODE_DPAD_UP_LEFT through
            // KEYCODE_DPAD_DOWN_RIGHT (268 to 271). KEYCODE_DPAD_CENTER (23) is not included.
            return (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) ||
                    (keyCode >= KeyEvent.KEYCODE_DPAD_UP_LEFT && keyCode <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT);
        }

        private boolean isGamePadKeyCodeRange(int keyCode) {
            // Gamepad buttons as KeyEvent.isGamepadButton defines them, plus the D-pad directions,
            // so arrow keys count as gamepad codes too.
            return KeyEvent.isGamepadButton(keyCode) || isKeyboardGpadCodeRange(keyCode);
        }

        private boolean isEnableLog() {
            // Input logging is opt-in through the global log service; without that service it
            // stays off.
            CGLogProtocol logProtocol = ZennoRioService.getService(CGLogProtocol.class);
            return logProtocol != null && logProtocol.isOpenInputLog();
        }

        private boolean isKeyboardCodeRange(int keyCode) {
            // A code counts as keyboard when it is not a gamepad code and lies between 1 and
            // KEYCODE_VOLUME_MUTE (164), or when it is a D-pad direction. Example: KEYCODE_A (29)
            // is keyboard only, KEYCODE_BUTTON_A (96) is gamepad only, and KEYCODE_DPAD_UP (19) is
            // both.
            return (!isGamePadKeyCodeRange(keyCode) && keyCode > 0 && (keyCode < 95 || keyCode <= KeyEvent.KEYCODE_VOLUME_MUTE)) || isKeyboardGpadCodeRange(keyCode);
        }

        /**
         * 上报当前设备是否是Keyboard device
         *
         * @param keyEvent
         * @return
         */
        private boolean isKeyboardDevice(KeyEvent keyEvent) {
            if (keyEvent == null) {
                LogUtil.e(TAG, "isKeyboardDevice keyEvent is null");
                return false;
            }
            // Detection goes by device name only: a name containing "keyboard" in any case counts.
            // A null InputDevice, which getDevice returns for an unknown device id, or a null name
            // counts as not a keyboard.
            InputDevice inputDevice = InputDevice.getDevice(keyEvent.getDeviceId());
            if (inputDevice != null) {
                String deviceName = inputDevice.getName();
                StringLogUtil.appendAndLogError(new StringBuilder().append("isKeyboardDevice,device name=").append(deviceName).append(",mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
                if ((deviceName != null && deviceName.toLowerCase().contains("keyboard"))) {
                    // 识别到了是Keyboard设备
                    return true;
                }
            }
            StringLogUtil.appendAndLogError(new StringBuilder().append("isKeyboardDevice,InputDevice=").append(inputDevice).append(",mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            return false;
        }

        /**
         * 按键事件
         *
         * @param keyCode
         * @param event
         * @param action
         */
        private void onKeyEvent(int keyCode, KeyEvent event, String action) {
            // Shared by defaultKeyDown and defaultKeyUp; action only labels the log lines.
            if (event == null) {
                StringLogUtil.appendAndLogError(new StringBuilder().append(action).append(" keyEvent is null,appKey="), mAppKey, TAG);
                return;
            }
            // Key input is dropped until a player index is set.
            if (mPlayerIndex < 0) {
                StringLogUtil.appendAndLogError(new StringBuilder().append(action).append(" mPlayerIndex less 0,mPlayerIndex=").append(mPlayerIndex).append(",mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
                return;
            }
            CGGamePadServerProtocol gamePadServerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGamePadServerProtocol.class);
            CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGKeyboardMouseServerProtocol.class);
            // 上报Gamepad
            boolean hasGamepad = getHidConfig(CGHid.HID_PHYSICAL.getDesc());
            // Each flag is read fresh from the core on every event, so a setHidConfig change takes
            // effect on the next event.
            boolean isEventSourceGamepad = isGamePadKeyCodeRange(keyCode);
            // isKeyboardDevice logs on every call, so each key event produces log output even
            // while input logging is off.
            boolean isKeyboardDevice = isKeyboardDevice(event);
            // 上报Keyboard
            boolean hasKeyboard = getHidConfig(CGHid.HID_KEYBOARD.getDesc());
            boolean isEventSourceKeyboard = isKeyboardCodeRange(keyCode);
            // 上报Mouse
            boolean hasMouse = getHidConfig(CGHid.HID_MOUSE.getDesc());
            // The gamepad path wins when physical-pad HID is on, the code is a gamepad code and
            // the device is not named as a keyboard. Otherwise the keyboard path is taken when
            // keyboard HID is on and the code is a keyboard code, or whenever mouse HID is on.
            // Example: DPAD_UP from a device named "USB Keyboard" with all HIDs on goes to
            // dispatchKeyEventKeyboard, while the same code from a pad goes to dispatchKeyEventGP.
            // With every flag off the event is dropped.
            if (hasGamepad && isEventSourceGamepad && !isKeyboardDevice) {
                if (gamePadServerProtocol != null) {
                    gamePadServerProtocol.dispatchKeyEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
                }
            } else if ((hasKeyboard && isEventSourceKeyboard) || hasMouse) {
                if (cgKeyboardMouseServerProtocol != null) {
                    cgKeyboardMouseServerProtocol.dispatchKeyEventKeyboard(event);
                }
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, new StringBuilder()
                        .append(action)
                        .append(",mBizId=").append(mBizId)
                        .append(",appKey=").append(mAppKey)
                        .append(",hidPhysical=").append(hasGamepad)
                        .append(",isGamePadKeyCodeRange=").append(isEventSourceGamepad)
                        .append(",isKeyboardDevice=").append(isKeyboardDevice)
                        .append(",hidKeyboard=").append(hasKeyboard)
                        .append(",isKeyboardCodeRange=").append(isEventSourceKeyboard)
                        .append(",hidMouse=").append(hasMouse)
                        .append(",keyCode=").append(keyCode)
                        .append(",KeyEvent=").append(event)
                        .append(",CGGamePadServerProtocol=").append(gamePadServerProtocol)
                        .append(",CGKeyboardMouseServerProtocol=").append(cgKeyboardMouseServerProtocol).toString());
            }
        }

        /**
         * Needs the optional control adapter; without it only a hint to add the control library is
         * logged.
         */
        public void changeControl(final int controllerId) {
            final CGControlProtocol controlProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGControlProtocol.class);
            if (controlProtocol != null) {
                controlProtocol.changeControl(controllerId);
                StringLogUtil.appendAndLogError(new StringBuilder().append("CGControlProtocol changeControl,controllerId=").append(controllerId).append(",mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            } else {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("CGControlProtocol is null, please add control aar,appKey="), mAppKey, TAG);
            }
        }

        /**
         * Mutates the caller's object: source is forced to "custom" and the timestamp to uptime
         * millis, overwriting any values the caller set.
         */
        public void customGamepadEvent(CGCustomGamepadEventObj cgCustomGamepadEventObj) {
            if (cgCustomGamepadEventObj == null) {
                LogUtil.e(TAG, "customGamepadEvent,cgCustomGamepadEventObj is null");
                return;
            }
            cgCustomGamepadEventObj.source = "custom";
            cgCustomGamepadEventObj.eventTimestamp = SystemClock.uptimeMillis();

            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.customGamepadEvent(cgCustomGamepadEventObj);
            }

            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("customGamepadEvent,mBizId")
                        .append(mBizId)
                        .append(",appKey")
                        .append(mAppKey)
                        .append(",obj=")
                        .append(cgCustomGamepadEventObj)
                        .append(",CGGameCoreProtocol=")
                        .append(cgGameCoreProtocol).toString());
            }
        }

        public void customKeyboardEvent(CGKeyboardEventObj cgKeyboardEventObj) {
            if (cgKeyboardEventObj == null) {
                LogUtil.e(TAG, "customKeyboardEvent,cgKeyboardEventObj is null");
                return;
            }
            // The timestamp is overwritten with uptimeMillis, the same time base as KeyEvent and
            // MotionEvent event times.
            cgKeyboardEventObj.eventTimestamp = SystemClock.uptimeMillis();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.customKeyboardEvent(cgKeyboardEventObj);
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("customKeyboardEvent,mBizId")
                        .append(mBizId).append(",appKey")
                        .append(mAppKey).append(",obj=")
                        .append(cgKeyboardEventObj)
                        .append(",CGGameCoreProtocol=")
                        .append(cgGameCoreProtocol).toString());
            }
        }

        /**
         * 上报自定义的mouseEvent
         */
        public void customMouseEvent(CGMouseEventObj cgMouseEventObj) {
            // A null object is only logged; otherwise the timestamp is overwritten like the other
            // custom events and forwarded to this bizId's core.
            if (cgMouseEventObj == null) {
                LogUtil.e(TAG, "customMouseEvent,cgMouseEventObj is null");
                return;
            }
            cgMouseEventObj.eventTimestamp = SystemClock.uptimeMillis();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.customMouseEvent(cgMouseEventObj);
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("customMouseEvent,mBizId")
                        .append(mBizId).append(",appKey")
                        .append(mAppKey).append(",obj=")
                        .append(cgMouseEventObj)
                        .append(",CGGameCoreProtocol=")
                        .append(cgGameCoreProtocol).toString());
            }
        }

        /**
         * 默认的genericMotionEvent事件处理，上报外接设备的motionEvent数据
         */
        public void defaultGenericMotionEvent(MotionEvent event) {
            if (event == null) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("defaultGenericMotionEvent event is null,mBizId"), mBizId, TAG);
                return;
            }
            // Same player-index gate as key events, so mouse motion from generic events is dropped
            // too until an index is set.
            if (mPlayerIndex < 0) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("defaultGenericMotionEvent,mPlayerIndex less 0,mPlayerIndex=").append(mPlayerIndex).append(",mBizId=").append(mBizId).append(",appKey"), mAppKey, TAG);
                return;
            }
            CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGKeyboardMouseServerProtocol.class);
            CGGamePadServerProtocol gamePadServerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGamePadServerProtocol.class);
            // 上报Mouse
            boolean hasMouse = getHidConfig(CGHid.HID_MOUSE.getDesc());
            // With no keyboard/mouse service registered the event is never treated as coming from
            // a mouse.
            boolean isEventSourceMouse = cgKeyboardMouseServerProtocol != null && cgKeyboardMouseServerProtocol.isMousePid(event);
            // 上报Gamepad
            boolean hasGamepad = getHidConfig(CGHid.HID_PHYSICAL.getDesc());
            // The mouse path needs mouse HID on and a source identified as a mouse; otherwise,
            // with physical-pad HID on, the event goes to the gamepad handler with the player
            // index. A mouse event while mouse HID is off therefore reaches the gamepad handler if
            // pad HID is on.
            if (hasMouse && isEventSourceMouse) {
                if (cgKeyboardMouseServerProtocol != null) {
                    cgKeyboardMouseServerProtocol.dispatchGenericMotionEventMouse(event);
                }
            } else if (hasGamepad) {
                if (gamePadServerProtocol != null) {
                    gamePadServerProtocol.dispatchGenericMotionEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
                }
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("defaultGenericMotionEvent,mBizId")
                        .append(mBizId).append(",appKey")
                        .append(mAppKey).append(",hidMouse=")
                        .append(hasMouse).
                        append(",isMousePid=")
                        .append(isEventSourceMouse)
                        .append(",hidPhysical=")
                        .append(hasGamepad)
                        .append(",playerIndex=")
                        .append(mPlayerIndex)
                        .append(",MotionEvent=")
                        .append(event)
                        .append(",CGKeyboardMouseServerProtocol=")
                        .append(cgKeyboardMouseServerProtocol)
                        .append(",CGGamePadServerProtocol=").append(gamePadServerProtocol).toString());
            }
        }

        /**
         * 按键按下
         *
         * @param keyCode
         * @param event
         */
        public void defaultKeyDown(int keyCode, KeyEvent event) {
            onKeyEvent(keyCode, event, "defaultKeyDown");
        }

        /**
         * 按键up
         *
         * @param keyCode
         * @param event
         */
        public void defaultKeyUp(int keyCode, KeyEvent event) {
            onKeyEvent(keyCode, event, "defaultKeyUp");
        }

        /**
         * 默认的touchEvent事件处理,发送所有支持类型的motionEvent数据
         */
        public void defaultTouchEvent(MotionEvent motionEvent) {
            // No player-index gate here, unlike keys and generic motion, so touch input works
            // before setDefaultGamepadIndex.
            if (motionEvent == null) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("defaultTouchEvent event is null,appKey"), mAppKey, TAG);
                return;
            }
            CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGKeyboardMouseServerProtocol.class);
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            // 上报Mouse
            boolean hasMouse = getHidConfig(CGHid.HID_MOUSE.getDesc());
            boolean isEventSourceMouse = cgKeyboardMouseServerProtocol != null && cgKeyboardMouseServerProtocol.isMousePid(motionEvent);
            // 上报Touch
            boolean hasTouch = getHidConfig(CGHid.HID_TOUCH.getDesc());
            // Mouse-originated events go to the mouse handler when mouse HID is on; everything
            // else needs touch HID and goes to the core's touch handler, otherwise it is dropped.
            if (hasMouse && isEventSourceMouse) {
                if (cgKeyboardMouseServerProtocol != null) {
                    cgKeyboardMouseServerProtocol.defaultTouchEventMouse(motionEvent);
                }
            } else if (hasTouch) {
                if (cgGameCoreProtocol != null) {
                    cgGameCoreProtocol.defaultTouchEvent(motionEvent);
                }
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("defaultTouchEvent,mBizId=")
                        .append(mBizId)
                        .append(",appKey=").append(mAppKey)
                        .append(",hidMouse=").append(hasMouse).
                        append(",isMousePid=")
                        .append(isEventSourceMouse)
                        .append(",hidTouch=")
                        .append(hasTouch)
                        .append(",MotionEvent=")
                        .append(motionEvent.toString())
                        .append(",CGKeyboardMouseServerProtocol=")
                        .append(cgKeyboardMouseServerProtocol)
                        .append(",CGGameCoreProtocol=")
                        .append(cgGameCoreProtocol).toString());
            }
        }

        /**
         * Returns whatever the info service gives, which can be null; a new empty list is returned
         * only when the service itself is missing.
         */
        public List<CGControlConfig> getControlConfigList() {
            List<CGControlConfig> configList = null;
            CGGameInfoProtocol cgGameInfoProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameInfoProtocol.class);
            if (cgGameInfoProtocol != null) {
                configList = cgGameInfoProtocol.getControlConfigList();
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("getControlConfigList,mBizId=")
                        .append(mBizId).append(",appKey=")
                        .append(mAppKey).append(",list=")
                        .append(configList != null ? configList.size() : "is null").toString());
                return configList;
            } else {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("getControlConfigList,mBizId=")
                        .append(mBizId).append(",appKey=")
                        .append(mAppKey).append(",CGGameInfoProtocol is null").toString());
            }
            return new ArrayList<CGControlConfig>();
        }

        /**
         * 获取控制layout
         *
         * @return
         */
        public View getControlLayout() {
            // Returns null without the control adapter, so callers need a null check before adding
            // the view.
            CGControlProtocol controlProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGControlProtocol.class);
            if (controlProtocol != null) {
                View view = controlProtocol.getControlLayout();
                StringLogUtil.appendAndLogError(new StringBuilder().append("CGControlProtocol getControlLayout,view=").append(view).append(",mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
                return view;
            } else {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("CGControlProtocol is null, please add control aar,mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            }
            return null;
        }

        /**
         * 是否开启hid config
         *
         * @return
         */
        public boolean getHidConfig(String hidKey) {
            // False whenever the core is missing, so with no core every routing method above drops
            // its input.
            boolean getResult = false;
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                getResult = cgGameCoreProtocol.getHidConfig(hidKey);
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("getHidConfig,mBizId=")
                        .append(mBizId).append(",appKey=")
                        .append(mAppKey).append(",hidConfig=")
                        .append(hidKey).append(",enable=")
                        .append(getResult).append(",CGGameCoreProtocol=")
                        .append(cgGameCoreProtocol).toString());
            }
            return getResult;
        }

        /**
         * Needs the optional control adapter; without it only a hint is logged and no pad view is
         * created.
         */
        public void initGamePadView(Context context) {
            CGControlProtocol controlProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGControlProtocol.class);
            if (controlProtocol != null) {
                controlProtocol.initGamePadView(context);
                StringLogUtil.appendAndLogError(new StringBuilder().append("CGControlProtocol initGamePadView,mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            } else {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("CGControlProtocol is null, please add control aar,mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            }
        }

        /**
         * Only tears down the control adapter; mPlayerIndex and the game session are left as they
         * are.
         */
        public void onDestroy() {
            CGControlProtocol controlProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGControlProtocol.class);
            if (controlProtocol != null) {
                controlProtocol.onDestroy();
                StringLogUtil.appendAndLogError(new StringBuilder().append("CGControlProtocol onDestroy,mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            } else {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("CGControlProtocol is null, please add control aar,mBizId=").append(mBizId).append(",appKey="), mAppKey, TAG);
            }
        }

        /**
         * A null loader is logged and ignored; otherwise it is registered under this bizId only.
         */
        public void registerControllerImageLoader(CGImageLoaderProtocol imageLoader) {
            if (imageLoader == null) {
                LogUtil.e(TAG, "registerControllerImageLoader, imageLoader is null");
                return;
            }
            ZennoRioService.registerMultipInstanceService(mBizId, CGImageLoaderProtocol.class, imageLoader);
            StringLogUtil.appendAndLogError(new StringBuilder().append("registerControllerImageLoader,mBizId=").append(mBizId).append(",imageLoader=").append(imageLoader).append(",appKey="), mAppKey, TAG);
        }

        /**
         * 设置默认手柄索引
         *
         * @param playerIndex
         */
        public void setDefaultGamepadIndex(int playerIndex) {
            // Negative values are rejected and logged, leaving the current index unchanged. A
            // valid index is stored for input routing and also pushed to the control adapter when
            // one is registered.
            if (playerIndex < 0) {
                LogUtil.e(TAG, "setDefaultGamepadIndex,playerIndex error,value=" + playerIndex);
                return;
            }
            mPlayerIndex = playerIndex;
            final CGControlProtocol controlProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGControlProtocol.class);
            if (controlProtocol != null) {
                controlProtocol.setPlayerIndex(mPlayerIndex);
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("setDefaultGamepadIndex,mBizId")
                        .append(mBizId).append(",appKey")
                        .append(mAppKey).append(",playerIndex=")
                        .append(playerIndex)
                        .append(",CGControlProtocol=")
                        .append(controlProtocol).toString());
            }
        }

        /**
         * 设置是否开启hid config
         *
         * @param hidKey
         * @param enable
         * @return
         */
        public boolean setHidConfig(String hidKey, boolean enable) {
            // Returns false for an empty key or a missing core, otherwise the core's own result.
            // This method logs on every call regardless of the input-log switch.
            if (TextUtils.isEmpty(hidKey)) {
                LogUtil.e(TAG, "setHidConfig, hidConfig is empty,enable=" + enable);
                return false;
            }

            boolean setResult = false;
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                setResult = cgGameCoreProtocol.setHidConfig(hidKey, enable);
            }
            LogUtil.e(TAG, StringLogUtil.newBuilderWith("setHidConfig,mBizId=")
                    .append(mBizId).append(",appKey=")
                    .append(mAppKey).append(",hidConfig=")
                    .append(hidKey).append(",enable=")
                    .append(enable).append(",result=")
                    .append(setResult).append(",CGGameCoreProtocol=")
                    .append(cgGameCoreProtocol).toString());
            return setResult;
        }

        public void setMouseSensitivity(float sensitivity) {
            // [0.1,2.0]
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String value = df.format(sensitivity);
            float validValue = Float.parseFloat(value);
            // The value is rounded to one decimal, then clamped to 0.1..2.0. Examples: 0.04
            // formats to "0.0" and becomes 0.1; 1.26 becomes 1.3; 3.7 becomes 2.0.
            if (validValue < 0.1) {
                validValue = 0.1F;
            }
            if (validValue > 2.0) {
                validValue = 2.0F;
            }
            // Sent through this bizId's ISV service; both the raw and the adjusted value go to the
            // log.
            CGISVProtocol cgisvProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGISVProtocol.class);
            if (cgisvProtocol != null) {
                cgisvProtocol.setMouseSensitivity(validValue);
            }
            if (isEnableLog()) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("setMouseSensitivity,mBizId=")
                        .append(mBizId).append(",appKey=")
                        .append(mAppKey).append(",mouseSensitivity=")
                        .append(sensitivity).append(",sensitivity=")
                        .append(validValue).append(",CGISVProtocol=")
                        .append(cgisvProtocol).toString());
            }
        }
    }

    public class ACGRegionManager {

        /**
         * 获取当前区域code
         *
         * @return
         */
        public String getCurrentRegion() {
            // Empty string when the game info service is missing.
            CGGameInfoProtocol cgGameInfoProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameInfoProtocol.class);
            return cgGameInfoProtocol != null ? cgGameInfoProtocol.getRegionCode() : "";

        }

        /**
         * 请求地域列表
         *
         * @param mixGameId
         * @return
         */
        public String requestRegionList(String mixGameId) {
            // Shortcut that passes affectChainID as false.
            return requestRegionList(mixGameId, false);
        }

        /**
         * 请求地域列表
         *
         * @param mixGameId
         * @param affectChainID
         * @return
         */
        public String requestRegionList(String mixGameId, boolean affectChainID) {
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            if (!isAllPluginReady()) {
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handleId, mBizId);
                return handleId;
            }
            if (!mHasInnerInit) {
                sendInitNotFinish(handleId, mBizId);
                return handleId;
            }
            //重置节点id
            mPaasUTProtocol.putChainId("20");
            // The reporting chain under key "20" has just been reset. Unlike requestGameState,
            // this method returns the handle id in every case, ready or not.
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.requestRegionList(handleId, mixGameId, affectChainID);
            }

            return handleId;
        }
    }

    /**
     * The timing fields are public; callJsInit writes mJSInitStartTime. getInitExtendParams
     * reports mGameCoreInitDuration and mJSInitDuration as they stand, 0 if never set.
     */
    public class ACGCoreManager {
        /**
         * 开始初始化
         */
        public long mInitStartTime = 0;
        /**
         * 游戏so库初始化开始时间
         */
        public long mGameCoreInitStartTime = 0;
        /**
         * 游戏so库初始化消耗时间
         */
        public long mGameCoreInitDuration = 0;
        /**
         * js线程初始化开始时间
         */
        public long mJSInitStartTime = 0;
        /**
         * js线程初始化消耗时间
         */
        public long mJSInitDuration = 0;

        /**
         * Empty string when no core is registered for this bizId.
         */
        public String getBizDataForServer() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                return cgGameCoreProtocol.getBizDataForServer();
            }
            return "";
        }

        /**
         * 获取BizId
         *
         * @return bizId
         */
        public String getBizId() {
            return mBizId;
        }

        /**
         * @param context
         * @param appKey
         * @param appSecret
         * @return java.lang.String
         */
        public String init(Context context, String appKey, String appSecret) {
            // Three-argument form with no extendParams: no apiToken, no threadFake switch and no
            // extendParams in the JS payload.
            return init(context, appKey, appSecret, null);
        }

        /**
         * Notch属性设置
         *
         * @param activity
         */
        public void initDisplayInfo(Activity activity) {
            // Adds the activity's notch bounds to the shared system info params, so the value is
            // visible to every instance.
            CGSystemInfoProtocol cgSystemInfoProtocol = ZennoRioService.getService(CGSystemInfoProtocol.class);
            if (cgSystemInfoProtocol != null) {
                cgSystemInfoProtocol.addParam("notchBounds", DisplayInfoUtil.getNotchBounds(activity));
            } else {
                LogUtil.e(TAG, "initDisplayInfo cgSystemInfoProtocol is null");
            }
        }

        /**
         * 预加载插件
         */
        @Deprecated
        public void loadPlugin() {
            // No-op when everything is ready; otherwise loads with source type_user and no quick
            // start.
            if (isAllPluginReady()) {
                return;
            }
            loadUnReadyPlugin("type_user", false);
        }

        /**
         * Forwards to this bizId's core; not gated on readiness.
         */
        public void pause() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.pause();
            }
        }

        /**
         * @param cgGamePrepareObj
         * @return java.lang.String
         */
        public String prepare(CGGamePrepareObj cgGamePrepareObj) {
            // A saasHandlerId in extraParams replaces the generated id. It is cast to String, so a
            // value of another type throws ClassCastException.
            String handlerId = CloudGameUtils.getTimeStampFormatTimeString();
            //使用外部指定的handlerId
            if (cgGamePrepareObj != null && cgGamePrepareObj.extraParams.containsKey("saasHandlerId")) {
                handlerId = (String) cgGamePrepareObj.extraParams.get("saasHandlerId");
            }
            // Same two-stage gate as the other ready-only calls, but the handler id, possibly
            // caller-supplied, is still returned.
            if (!isAllPluginReady()) {
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId, mBizId);
                return handlerId;
            }
            if (!mHasInnerInit) {
                sendInitNotFinish(handlerId, mBizId);
                return handlerId;
            }
            // Stored before the null check, so a null argument also clears the earlier prepare
            // object and reports code 2201021 through the broadcast.
            mCgGamePrepareObj = cgGamePrepareObj;
            if (mCgGamePrepareObj == null) {
                CGGameEventUtil.sendACGGameEventBroadcast(mBizId, "2201021", "prepare时参数不能未空", null);
                return handlerId;
            }
            // A caller-supplied chainId is removed from extraParams, so prepareAction does not
            // forward it, and is put under key "10"; without one, key "10" is reset on its own.
            if (cgGamePrepareObj.extraParams.containsKey("chainId")) {
                String chainId = (String) cgGamePrepareObj.extraParams.remove("chainId");
                mPaasUTProtocol.putChainId("10", chainId);
            } else {
                mPaasUTProtocol.putChainId("10");
            }
            // game_stage 1 and the userId are stored as extra report info under key "10", and the
            // reporter is tagged with the mixGameId.
            CGGameEventUtil.putCGReportExtraInfo("10", "game_stage", 1, mBizId);
            mPaasUTProtocol.setGameId(mCgGamePrepareObj.mixGameId);
            CGGameEventUtil.putCGReportExtraInfo("10", "userId", cgGamePrepareObj.userId, mBizId);
            // bindAppSuccess is passed as true on this path.
            prepareAction(handlerId, cgGamePrepareObj, true);
            return handlerId;
        }

        public String refreshConfig(Map<String, Object> configMap) {
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            if (!isAllPluginReady()) {
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handleId, mBizId);
                return handleId;
            }
            if (!mHasInnerInit) {
                sendInitNotFinish(handleId, mBizId);
                return handleId;
            }
            Object newAppKey = configMap.get("appKey");
            Object appSecret = configMap.get("appSecret");
            Object apiToken = configMap.get("apiToken");
            // Credentials change only when both appKey and appSecret are present and non-empty;
            // apiToken is then taken as is, so a missing apiToken sets mApiToken to null. The
            // casts need String values. Example: {appKey:"k2", appSecret:"s2"} swaps both and
            // clears the token, while {appKey:"k2"} alone keeps the old credentials.
            if (newAppKey != null && !TextUtils.isEmpty(String.valueOf(newAppKey))
                    && appSecret != null && !TextUtils.isEmpty(String.valueOf(appSecret))
                    ) {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("refreshConfig,oldAppKey=")
                        .append(mAppKey)
                        .append(",newAppKey=")
                        .append(newAppKey).toString());
                mAppKey = (String) newAppKey;
                mAppSecret = (String) appSecret;
                mApiToken = (String) apiToken;
                CGGlobalUtils.updateGlobalInfo(mBizId, mAppKey, mAppSecret, mApiToken);
                mPaasUTProtocol.refreshAppKey(mAppKey);
            }
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                Map<String, Object> updateMap = new HashMap<>();
                // Everything except appSecret and apiToken is forwarded, including appKey and
                // entries with null values; entries with a null key are skipped.
                for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                    if (entry.getKey() != null && !"appSecret".equals(entry.getKey()) && !"apiToken".equals(entry.getKey())) {
                        updateMap.put(entry.getKey(), entry.getValue());
                    }
                }
                cgGameCoreProtocol.refreshConfig(updateMap, handleId);
            }
            return handleId;
        }

        public void resume() {
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.resume();
            }
        }

        /**
         * 开始游戏
         *
         * @param context
         * @param container
         * @return java.lang.String
         */
        public String start(Context context, FrameLayout container) {
            // Not gated on readiness; without a registered core it still returns a handle id and
            // does nothing else.
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.start(context, handleId, container);
            }
            return handleId;
        }

        /**
         * 结束游戏
         *
         * @return java.lang.String
         */
        public String stop() {
            // Stops without sending the exit event.
            return stop(false);
        }

        public String init(Context context, String appKey, String appSecret, Map<String, String> extendParams) {
            // The start time is taken before validation, so getInitExtendParams measures from the
            // latest init call.
            mInitStartTime = System.currentTimeMillis();
            if (context == null) {
                // A null context fails fast with RuntimeException, while the appKey and appSecret
                // checks below report listener warnings instead.
                throw new RuntimeException("init error, context is null");
            }
            Context application = null;
            // Only the application context is kept, so an instance that lives for the whole
            // process does not hold on to an Activity.
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else {
                application = context.getApplicationContext();
            }
            mContext = application;
            ContextUtil.setContext(application);
            // An id from an earlier call is reused, so repeated init calls before inner init all
            // report under one id.
            if (TextUtils.isEmpty(mInitHandlerId)) {
                mInitHandlerId = CloudGameUtils.getTimeStampFormatTimeString();
            }
            // Failed validation returns before any credential is stored or service registered;
            // both checks warn with code 103030.
            if (TextUtils.isEmpty(appKey)) {
                mListenerProtocol.onListener(mInitHandlerId, "onWarning", "10", "103030", "sdk初始化失败,appKey不能为空");
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("init begin error! appKey is null, please check appKey value,bizId= "), mBizId, TAG);
                return mInitHandlerId;
            }
            if (TextUtils.isEmpty(appSecret)) {
                mListenerProtocol.onListener(mInitHandlerId, "onWarning", "10", "103030", "sdk初始化失败,appSecret不能为空");
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("init begin error! appSecret is null, please check appSecret value,bizId= "), mBizId, TAG);
                return mInitHandlerId;
            }
            StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("init begin! bizId=").append(mBizId).append(",appKey=").append(appKey).append(",mAppKey=").append(mAppKey).append(",mInitHandlerId="), mInitHandlerId, TAG);
            mAppKey = appKey;
            mAppSecret = appSecret;
            // apiToken is only replaced when extendParams contains it, so a later init without it
            // keeps the earlier token.
            if (extendParams != null && extendParams.containsKey("apiToken")) {
                mApiToken = extendParams.get("apiToken");
            }
            mExtendParams = extendParams;
            // Global info for this bizId is updated before the reporting services are created.
            CGGlobalUtils.updateGlobalInfo(mBizId, mAppKey, mAppSecret, mApiToken);
            // initProtocol must run before JsInitManager.init, which receives mPaasUTProtocol,
            // and before any buildInitParam or reportInit call.
            initProtocol();
            // Thread context setup runs after the reporting services exist and before
            // JsInitManager is set up.
            initThreadPref(application, extendParams);
            //初始化监控工具类
            JsInitManager.Holder.INSTANCE.init(mContext, mBizId, mPaasUTProtocol);
            // JsInitManager is a single holder shared by all bizIds; the cache clear is keyed by
            // bizId and the SDK version constant.
            JsInitManager.Holder.INSTANCE.clearCacheJsWhenFirstLoad(mBizId, getACGUtilManager().getVersion());
            JsInitManager.Holder.INSTANCE.initExtendParam(mBizId, extendParams);
            // After inner init, init gets a new handler id and reruns JS-core init with the fresh
            // params. Otherwise the shared plugin manager is initialised with the application
            // context and starts loading, and results come back through mPluginCallBack.
            if (mHasInnerInit) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("init begin and mHasInnerInit! bizId=").append(mBizId).append(",mAppKey="), mAppKey, TAG);
                mInitHandlerId = CloudGameUtils.getTimeStampFormatTimeString();
                CGJSCoreProtocol cgJSCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGJSCoreProtocol.class);
                if (cgJSCoreProtocol != null) {
                    cgJSCoreProtocol.init(mInitHandlerId, buildInitParam(), new CoreManagerInitCallback(ACGCoreManager.this));
                }
            } else {
                LogUtil.e(TAG, StringLogUtil.newBuilderWith("begin init and LoadPlugin,process=").append(CloudGameUtils.getProcessName(application)).append(",bizId=").append(mBizId).append(",appKey=").append(appKey).toString());
                final CGPluginManager cgPluginManager = CGPluginManager.getInstance();
                cgPluginManager.init(application);
                cgPluginManager.loadPlugin(mBizId, mPluginCallBack, mInitHandlerId);
            }
            return mInitHandlerId;
        }

        /**
         * 结束游戏
         *
         * @param sendExitEvent
         * @return java.lang.String
         */
        public String stop(boolean sendExitEvent) {
            // The plugin manager destroyed here is the shared singleton, not an object owned by
            // this bizId.
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            if (validPluginManager()) {
                getCGPluginManager().destroy();
            }
            // setDefaultGamepadIndex rejects a negative index, so the slot is cleared here: input
            // waits for a new index, as before the first one was set.
            mPlayerIndex = -1;
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.stop(handleId, sendExitEvent);
            }
            return handleId;
        }

        /**
         * Does not destroy plugins or clear mPlayerIndex. The userId is stored as report info only
         * when a core exists.
         */
        public String stop(String gameSession, String gameUserId, String queueTag) {
            String handleId = CloudGameUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = ZennoRioService.getMultipInstanceService(mBizId, CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                CGGameEventUtil.putCGReportExtraInfo("10", "userId", gameUserId, mBizId);
                cgGameCoreProtocol.stop(handleId, gameSession, gameUserId, queueTag);
            }

            return handleId;

        }

        private void initThreadPref(Context context, Map<String, String> extendParams) {
            // Thread context setup is on by default; extendParams threadFake="1" turns it off, and
            // FeatureFlags.threadContextEnabled must also be true. Example: threadFake "0" with
            // the flag on initialises it, while "1" never does.
            boolean initPref = true;

            if (extendParams != null) {
                String threadFake = extendParams.get("threadFake");
                if (!TextUtils.isEmpty(threadFake) && "1".equals(threadFake)) {
                    initPref = false;
                }
            }

            initPref = initPref && FeatureFlags.threadContextEnabled;

            if (initPref) {
                ThreadContext.getInstance().init(context);
            }
            Log.e(TAG, StringLogUtil.newBuilderWith("initThreadPref CGThreadContext ").append(initPref).toString());
        }

        private Map<String, Object> getInitExtendParams(int initStatus) {
            // initDuration is measured from the last init call and actionDuration from the plugin
            // manager's init time, each against its own clock read. Example: init at 1000, plugin
            // init at 1100 and a call at 1600 give initDuration "600" and actionDuration "500".
            // mPluginInstallDuration holds the plugin load start time value unchanged.
            final long initDuration = System.currentTimeMillis() - mInitStartTime;
            Map<String, Object> initExtendParams = new HashMap<>();
            initExtendParams.put("actionType", 1);
            initExtendParams.put("actionName", "init");
            initExtendParams.put("actionStatus", initStatus);
            initExtendParams.put("actionDuration", String.valueOf(System.currentTimeMillis() - CGPluginManager.getInstance().getInitTime()));
            initExtendParams.put("mPluginInstallDuration", CGPluginManager.getInstance().getLoadStartTime());
            //业务本地初始化耗时
            initExtendParams.put("initDuration", String.valueOf(initDuration));
            initExtendParams.put("gameCoreInitDuration", String.valueOf(mGameCoreInitDuration));
            initExtendParams.put("jsInitDuration", String.valueOf(mJSInitDuration));
            return initExtendParams;
        }
    }

}
