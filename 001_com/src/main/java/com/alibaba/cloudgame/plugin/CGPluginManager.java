/*
 * Coordinates installing remote plugins through AgilePluginManager and tells waiting callers when
 * loading ends. init() restores a same-day DNS cache, registers five named plugins in
 * pluginDataMap, registers a connectivity receiver and hands the plugin runtime a downloader and
 * an HTTP client that both hold this manager. loadPlugin() either answers at once on the main
 * thread when the gating plugins are ready, or records a LoadModel and calls installPlugin() for
 * plugins that are not ready. The install and update listeners then call back into
 * markPluginReady, checkAllPluginReady, onPluginLoadFinish and the report methods. loadModels is
 * the shared list of waiting businesses that callbacks, failure notices and network-change retries
 * all walk, and init() must run first because it creates the plugin table and the downloader.
 */
package com.alibaba.cloudgame.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.common.CloudGameUtils;
import com.alibaba.cloudgame.paassdk.FeatureFlags;
import com.alibaba.cloudgame.plugin.download.PluginDownloadManager;
import com.alibaba.cloudgame.plugin.httpclient.HttpLoader;
import com.alibaba.cloudgame.plugin.network.DnsItem;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgileHostRuntime;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.cge.IPluginHttpClient;
import com.calbetra.agileplugin.cge.PluginNetwork;
import com.calbetra.agileplugin.cgf.StorageUtils;
import com.calbetra.agileplugin.cgg.IPluginUpdateListener;
import com.calbetra.agileplugin.cgg.UpdateParams;
import com.calbetra.agileplugin.entity.PluginInstallInfo;
import com.calbetra.agileplugin.entity.PluginUpdateInfo;
import com.ut.device.UTDevice;
import app.zennorio.logs.StringLogUtil;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton reached only through getInstance(), since the constructor is private. Its state is
 * read from the main thread and from listener callbacks, which onPluginLoadFinish allows to arrive
 * on other threads.
 */
public class CGPluginManager {

    private static final String TAG = "CGPluginManager";
    private static final String ACGSE_PLUGIN_NAME = "acgse-plugin";
    private static final String CG_CRASH_PLUGIN_NAME = "cg-crash-plugin";
    private static final String EMAS_PLUGIN_NAME = "emas-plugin";
    private static final String GAME_CORE_PLUGIN_NAME = "gamecore-plugin";
    private static final String BIZ_HELPER_PLUGIN_NAME = "com.alibaba.cloudgame.bizHelperPlugin";
    /**
     * Message.what used for the install timeout message; removeTimeoutMessages clears it together
     * with everything else queued on timeoutHandler.
     */
    static final int INSTALL_TIMEOUT = 99;
    /**
     * Host-to-IP table restored from the PLUGIN_DNS preference in init(). It is null when the
     * preference is absent, cannot be parsed or belongs to another day, and then resolveIp and
     * getCachedIp return an empty string.
     */
    public DnsResponse dnsResponse;
    PluginDownloadManager pluginDownloader;
    /**
     * Plugin name to install state, filled by init() through addPluginData and walked by
     * loadUnReadyPlugin. It is a plain HashMap, so iteration order is not registration order.
     */
    final Map<String, CGPluginDataObj> pluginDataMap = new HashMap<>();
    /**
     * Set by sendPluginInstallFail so the failure notice goes out once per attempt. Each
     * installPlugin call clears it, and while it is true checkAllPluginReady does not refresh the
     * ready flags.
     */
    volatile boolean pluginInstallFailed = false;
    /**
     * When true, resolveIp returns an empty string without consulting dnsResponse; getCachedIp
     * does not check it.
     */
    boolean dnsDisabled = false;
    /**
     * Start of the latest loadUnReadyPlugin pass; install durations and the failure event's
     * actionDuration are measured from here.
     */
    long mInitStartTime;
    /**
     * Delay before the INSTALL_TIMEOUT message is delivered, used only when loadUnReadyPlugin is
     * called with useTimeout.
     */
    private int timeoutMillis = 10000;
    /**
     * Cached results written by checkAllPluginReady. isAllPluginReady needs all three flags, so
     * the crash and helper plugins do not gate readiness.
     */
    boolean emasPluginReady = false;
    boolean gameCorePluginReady = false;
    boolean isvPluginReady = false;
    long initTime = 0;
    long loadStartTime = 0;
    /**
     * Runs on the main looper and receives the INSTALL_TIMEOUT message; it is built with this
     * manager.
     */
    @SuppressLint("HandlerLeak")
    private final Handler timeoutHandler = new PluginMessageHandler(this, Looper.getMainLooper());
    /**
     * Posts caller callbacks so they always run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Waiting businesses, at most one per bizId. Copy-on-write lets callbacks and the network
     * receiver iterate while loadUnReadyPlugin appends.
     */
    final CopyOnWriteArrayList<LoadModel> loadModels = new CopyOnWriteArrayList<>();
    volatile Context mContext;

    private CGPluginManager() {
    }

    /**
     * Formats today as yyyy-MM-dd in the default time zone. This is the form compared with
     * DnsResponse.mValidTime, so a cached DNS table survives only on the day it was marked valid.
     */
    static String getCurrentDate() {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(currentTime);
    }

    /**
     * Guards init(). It is set before the rest of init runs, so a second call only logs, even when
     * the first call threw partway.
     */
    private volatile boolean initialized;

    public static CGPluginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    /**
     * Only cancels pending timeout messages; the network receiver and plugin listeners stay
     * registered.
     */
    public void destroy() {
        removeTimeoutMessages();
    }

    /**
     * Must run once before any load. It keeps the application context, restores DNS, registers
     * plugins and the receiver, and configures the plugin runtime in that order.
     */
    public void init(Context context) {
        if (initialized) {
            LogUtil.e(TAG, "already init");
            return;
        }
        LogUtil.e(TAG, "begin init");
        initialized = true;
        initTime = System.currentTimeMillis();
        mContext = context.getApplicationContext();
        // 读取本地缓存的dns
        String pluginDnsString = mContext == null ? "" : StorageTools.getPreference(mContext, "PLUGIN_DNS");
        if (!TextUtils.isEmpty(pluginDnsString)) {
            try {
                dnsResponse = JSONObject.parseObject(pluginDnsString, DnsResponse.class);
                if (dnsResponse != null) {
                    // A cache whose valid date is not today is dropped, so IPs from a previous day
                    // are never used; parse errors are only printed.
                    if (!dnsResponse.mValidTime.equals(getCurrentDate())) {
                        // 出现过期自动丢弃
                        dnsResponse = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Created before any load, because checkAllPluginReady reads it once all plugins are
        // ready.
        pluginDownloader = new PluginDownloadManager(mContext);

        // Exclude flags come from FeatureFlags. acgse is independent only when acgseNotDependent
        // is set. The helper plugin is always independent and is excluded unless
        // useBizHelperPlugin is on.
        addPluginData(EMAS_PLUGIN_NAME, FeatureFlags.excludeEmasPlugin.booleanValue(), false);
        addPluginData(CG_CRASH_PLUGIN_NAME, FeatureFlags.excludeCrashPlugin.booleanValue(), false);
        addPluginData(GAME_CORE_PLUGIN_NAME, FeatureFlags.excludeGameCorePlugin.booleanValue(), false);
        addPluginData(ACGSE_PLUGIN_NAME, FeatureFlags.excludeAcgsePlugin.booleanValue(), FeatureFlags.acgseNotDependent.booleanValue());
        addPluginData(BIZ_HELPER_PLUGIN_NAME, !FeatureFlags.useBizHelperPlugin.booleanValue(), true);

        // 网络监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mContext != null) {
            // The receiver keeps the manager only weakly, and destroy() does not unregister it.
            mContext.registerReceiver(new NetWorkChangeReceiver(this), filter);
        }

        // The runtime is initialised before its plugin info is loaded; the cast requires the
        // application context to be an Application.
        AgileHostRuntime.init(mContext);
        ClassLoader classLoader = mContext.getClassLoader();
        AgilePluginManager.instance().initPluginInfo((Application) mContext, classLoader);
        LogUtil.e(TAG, "release模式，close plugin debug model");

        // Both network adapters are given this manager, so the runtime's downloads and HTTP calls
        // can reach its DNS cache and request helpers.
        PluginNetwork.setDownloader(new DnsDownloader(this));

        PluginNetwork.setHttpClient(new HttpDownloader(this));

        // Extra parameters attached to update requests. Any exception here is only printed, so
        // init still completes.
        try {
            HashMap<String, String> extraParams = new HashMap<>(4);
            extraParams.put("utdid", UTDevice.getUtdid(mContext));
            extraParams.put("appVersion", CloudGameUtils.getAppVersion(mContext));
            extraParams.put("reqUpdateProperty", buildReqUpdateProperty().toString());
            UpdateParams.setExtraParams(extraParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the three flags cached by checkAllPluginReady; it does not query the data objects
     * itself.
     */
    public boolean isAllPluginReady() {
        LogUtil.e(TAG, "isAllPluginReady this : " + this);
        LogUtil.e(TAG, "isAllPluginReady mGameCorePluginReady : " + gameCorePluginReady);
        return emasPluginReady && gameCorePluginReady && isvPluginReady;
    }

    public long getInitTime() {
        return initTime;
    }

    public String resolveIp(String url) {
        if(dnsDisabled) {
            return "";
        }
        String host = "";
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (dnsResponse != null) {
            List<DnsItem> dns = dnsResponse.getDns();
            if (dns != null && !dns.isEmpty()) {
                for (DnsItem item : dns) {
                    if (item.host.equals(host)) {
                        List<String> ips = item.getIps();
                        if (ips == null || ips.isEmpty()) {
                            return "";
                        }
                        return ips.get(0);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as resolveIp, but it ignores dnsDisabled, so it still answers from the cache
     * when DNS use is switched off.
     */
    public String getCachedIp(String url) {
        String host = "";
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (dnsResponse != null) {
            List<DnsItem> dns = dnsResponse.getDns();
            if (dns != null && !dns.isEmpty()) {
                for (DnsItem item : dns) {
                    if (item.host.equals(host)) {
                        List<String> ips = item.getIps();
                        if (ips == null || ips.isEmpty()) {
                            return "";
                        }
                        return ips.get(0);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Creates an entry only when the name is absent or mapped to null. An existing entry is left
     * untouched, so registering again cannot reset a plugin's ready or loading state.
     */
    private void addPluginData(String mPluginName, boolean mExcludePlugin, boolean mNotDependentPlugin) {
        CGPluginDataObj cgPluginDataObj;
        if (!pluginDataMap.containsKey(mPluginName) || pluginDataMap.get(mPluginName) == null) {
            cgPluginDataObj = new CGPluginDataObj();
        } else {
            return;
        }
        cgPluginDataObj.mPluginName = mPluginName;
        cgPluginDataObj.mExcludePlugin = mExcludePlugin;
        // 无需依赖的插件
        cgPluginDataObj.mNotDependentPlugin = mNotDependentPlugin;
        pluginDataMap.put(mPluginName, cgPluginDataObj);
    }

    /**
     * @param bizId 业务id
     * @param pluginCallBack 加载结束回调
     * @param initHandlerId init受理ID
     */
    public void loadPlugin(final String bizId, final PluginCallBack pluginCallBack, final String initHandlerId) {
        // When all gating plugins are ready, success is still posted rather than called inline, so
        // callers always get it later and on the main thread. Otherwise the request is queued as
        // type_init without a timeout.
        if (!isAllPluginReady()) {
            StringLogUtil.appendAndLogError(new StringBuilder("loadPlugin call loadUnReadyPlugin,bizId=").append(bizId).append(",pluginCallBack=").append(pluginCallBack).append(",initHandlerId="), initHandlerId, "CGPluginManager");
            loadUnReadyPlugin(bizId, pluginCallBack, initHandlerId, "type_init", false);
        } else {
            LogUtil.e(TAG, "loadPlugin begin and isAllPluginReady, callback return");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pluginCallBack != null) {
                        pluginCallBack.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Queues the business and starts installs for plugins that are not ready. The first LoadModel
     * for a bizId is kept, so a later call with the same bizId does not replace its callback or
     * handler id. An empty bizId returns before anything is queued.
     */
    public void loadUnReadyPlugin(String mBizId, PluginCallBack mPluginCallBack, String mInitHandlerId, String loadType, boolean useTimeout) {
        if (TextUtils.isEmpty(mBizId)) {
            LogUtil.e(TAG, "loadUnReadyPlugin begin and bizId isEmpty");
            return;
        }
        //检查本次onload的业务信息是否已缓存入配置类
        boolean containsBizId = false;
        for (LoadModel model : loadModels) {
            if (model != null && TextUtils.equals(mBizId, model.mBizId)) {
                containsBizId = true;
                LogUtil.e(TAG, "loadUnReadyPlugin and CGLoadPluginModel is add, bizId=" + mBizId);
                break;
            }
        }
        if (!containsBizId) {
            LoadModel loadModel = new LoadModel();
            loadModel.mBizId = mBizId;
            loadModel.mPluginCallBack = mPluginCallBack;
            loadModel.mInitHandlerId = mInitHandlerId;
            loadModels.add(loadModel);
        }

        // At most one timeout is pending at a time, because earlier ones are removed before the
        // new message is posted.
        if (useTimeout) {
            removeTimeoutMessages();
            //丢一条超时判断的消息
            Message message = timeoutHandler.obtainMessage(INSTALL_TIMEOUT, mBizId);
            // Message what is INSTALL_TIMEOUT with the bizId as obj, delivered after timeoutMillis (10000 ms).
            timeoutHandler.sendMessageDelayed(message, timeoutMillis);
        }
        // 开始正式加载插件
        if (!pluginDataMap.isEmpty()) {
            // Resets the timing base that this pass's reports measure from.
            mInitStartTime = System.currentTimeMillis();
            Set<Map.Entry<String, CGPluginDataObj>> mapSet = pluginDataMap.entrySet();
            for (Map.Entry<String, CGPluginDataObj> entry : mapSet) {
                if (entry != null) {
                    CGPluginDataObj cgPluginDataObj = entry.getValue();
                    if (cgPluginDataObj == null) {
                        LogUtil.e(TAG, "tryLoadNotDependentPlugins,cgPluginDataObj is null");
                    } else if(!cgPluginDataObj.mNotDependentPlugin || cgPluginDataObj.mExcludePlugin
                            || cgPluginDataObj.mIsPluginReady || cgPluginDataObj.mIsPluginLoading) {
                        LogUtil.e(TAG, "tryLoadNotDependentPlugins,cgPluginDataObj=" + cgPluginDataObj);
                    } else {
                        // An independent plugin that is included and neither ready nor loading is
                        // installed in this branch.
                        StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("tryLoadNotDependentPlugins begin loadPlugin,pluginName:"), cgPluginDataObj.mPluginName, "CGPluginManager");
                        // 直接调用install
                        installPlugin(cgPluginDataObj, loadType, mBizId);
                    }
                    if (cgPluginDataObj == null) {
                        continue;
                    }
                    // Any non-null entry whose isPluginReady is false reaches installPlugin below,
                    // whatever its exclude, independence or loading flags.
                    if (cgPluginDataObj.isPluginReady()) {
                        continue;
                    }
                    // 直接调用install
                    installPlugin(cgPluginDataObj, loadType, mBizId);
                }
            }
        }
    }

    /**
     * 安装插件
     * @param cgPluginDataObj cgPluginDataObj
     * @param loadType loadType
     * @param bizId 业务id
     */
    private void installPlugin(CGPluginDataObj cgPluginDataObj, String loadType, String bizId) {
        // A null entry only logs; no listeners are touched.
        if (cgPluginDataObj == null) {
            LogUtil.e(TAG, "loadPlugin error and cgPluginDataObj is null,loadType=" + loadType);
            return;
        }
        // Clearing the failure flag lets sendPluginInstallFail notify waiting businesses again if
        // this attempt fails.
        pluginInstallFailed = false;
        final String mPluginName = cgPluginDataObj.mPluginName;
        LogUtil.e(TAG, "loadPlugin begin,cgPluginDataObj=" + cgPluginDataObj + ",loadType=" + loadType);
        // Listeners stored on the entry by a previous attempt are detached before new ones are
        // created for this attempt.
        AgilePluginManager.instance().removePluginInitListener(mPluginName, cgPluginDataObj.getPluginInitListener());
        AgilePluginManager.instance().removePluginUpdateListener(mPluginName, cgPluginDataObj.getPluginUpdateListener());
        // Each attempt restarts the count at 1; the report methods copy it into the monitor
        // record.
        cgPluginDataObj.mCurrentInstallCount = 1;
        cgPluginDataObj.mIsPluginLoading = true;
        PluginInstallListener installListener = new PluginInstallListener(this, cgPluginDataObj, loadType, bizId, mPluginName);
        PluginUpdateListener updateListener = new PluginUpdateListener(mPluginName, bizId);
        // The new listeners are stored on the map's entry for this name, so the next attempt can
        // remove them.
        CGPluginDataObj pluginDataObj = pluginDataMap.get(mPluginName);
        if (pluginDataObj != null) {
            pluginDataObj.setPluginUpdateListener(updateListener);
        }
        pluginDataObj = pluginDataMap.get(mPluginName);
        if (pluginDataObj != null) {
            pluginDataObj.setPluginInitListener(installListener);
        }
        // Install results come back through installListener, and update results through
        // updateListener.
        AgilePluginManager.instance().install(mPluginName, installListener, updateListener);
    }

    /**
     * Device and app properties, all URL-encoded except the utdid. init() serialises them into the
     * reqUpdateProperty extra. An exception keeps the properties added so far.
     */
    private JSONObject buildReqUpdateProperty() {
        JSONObject property = new JSONObject();
        try {
            property.put("device_model", URLEncoder.encode(Build.MODEL));
            property.put("utdid", UTDevice.getUtdid(mContext));
            property.put("app_package", URLEncoder.encode(mContext.getPackageName()));
            property.put("package_name", URLEncoder.encode(mContext.getPackageName()));
            property.put("version_code", URLEncoder.encode(String.valueOf(CloudGameUtils.getVersionCode(mContext))));
            property.put("firmware", URLEncoder.encode(Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return property;
    }

    /**
     * Logging only; names other than emas, game-core and acgse produce no output.
     */
    void logPluginReady(String pluginName, boolean ready) {
        if (EMAS_PLUGIN_NAME.equals(pluginName)) {
            LogUtil.e(TAG, "mEmasPluginReady = " + ready);
        } else if (GAME_CORE_PLUGIN_NAME.equals(pluginName)) {
            LogUtil.e(TAG, "mGameCorePluginReady = " + ready);
        } else if (ACGSE_PLUGIN_NAME.equals(pluginName)) {
            LogUtil.e(TAG, "mIsvSelfPluginReady = " + ready);
        }
    }

    /**
     * Marks the entry ready and no longer loading; unknown names are ignored.
     */
    void markPluginReady(String pluginName) {
        CGPluginDataObj cgPluginDataObj = pluginDataMap.get(pluginName);
        if (cgPluginDataObj != null) {
            cgPluginDataObj.mIsPluginReady = true;
            cgPluginDataObj.mIsPluginLoading = false;
        }
    }

    /**
     * 结束超时计时，并在主线程回调所有等待中的业务
     */
    void onPluginLoadFinish(final boolean isSuccess, final String pluginName) {
        // Cancels the pending timeout first, then notifies on the main thread, inline when already
        // there and posted otherwise.
        removeTimeoutMessages();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyLoadCallbacks(isSuccess, pluginName);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoadCallbacks(isSuccess, pluginName);
                }
            });
        }
    }

    /**
     * Copies each data object's readiness into the cached flags and tells the downloader once all
     * three gating flags are true. Nothing is refreshed after a failure until installPlugin clears
     * pluginInstallFailed.
     */
    void checkAllPluginReady() {
        if (!pluginInstallFailed) {
            CGPluginDataObj emasPluginData = pluginDataMap.get(EMAS_PLUGIN_NAME);
            if (emasPluginData != null) {
                emasPluginReady = emasPluginData.isPluginReady();
            }
            CGPluginDataObj gameCorePluginData = pluginDataMap.get(GAME_CORE_PLUGIN_NAME);
            if (gameCorePluginData != null) {
                gameCorePluginReady = gameCorePluginData.isPluginReady();
            }
            CGPluginDataObj crashPluginData = pluginDataMap.get(CG_CRASH_PLUGIN_NAME);
            if (crashPluginData != null) {
                crashPluginData.isPluginReady();
            }
            CGPluginDataObj acgsePluginData = pluginDataMap.get(ACGSE_PLUGIN_NAME);
            if (acgsePluginData != null) {
                isvPluginReady = acgsePluginData.isPluginReady();
            }
            if (isAllPluginReady()) {
                PluginDownloadManager downloader = pluginDownloader;
                if (downloader != null) {
                    downloader.onAllPluginReady();
                }
                LogUtil.e(TAG, "installSuccess end and  isAllPluginReady=true");
            }
        }
    }

    /**
     * 通知所有等待中的业务初始化失败，只上报一次
     */
    void sendPluginInstallFail(PluginInstallInfo pluginInstallInfo, String bizId) {
        // The guard is checked and set in two steps, so it relies on the volatile field for
        // visibility only.
        if (pluginInstallFailed) {
            LogUtil.e(TAG, "sendPluginInstallFail, mPluginHasFail already true");
            return;
        }
        pluginInstallFailed = true;
        for (LoadModel loadModel : loadModels) {
            // Only models with both an init handler id and a bizId get the onError notice (10 /
            // 103030) through their business's listener service.
            if (loadModel != null && !TextUtils.isEmpty(loadModel.mInitHandlerId) && !TextUtils.isEmpty(loadModel.mBizId)) {
                CGPaaSListenerProtocol listenerService = ZennoRioService.getMultipInstanceService(loadModel.mBizId,
                        CGPaaSListenerProtocol.class);
                if (listenerService != null) {
                    listenerService.onListener(loadModel.mInitHandlerId, "onError", "10", "103030",
                            "sdk初始化失败");
                }
            }
        }
        // The monitor event merges the level and buildInfo pair with the action fields. Duration
        // is measured from mInitStartTime, so a failure 3200 ms after the pass began reports
        // "3200".
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("level", "onError");
        extraMap.put("buildInfo", "d50c82f_20230721181327_release/2.14.0_2.14.0_2.14.0.23071819");
        // Full stack trace when the install info carries an exception; otherwise actionErrorMsg is
        // null.
        String errorException = pluginInstallInfo.getException() != null ? Log.getStackTraceString(pluginInstallInfo.getException()) : null;
        int errorCode = pluginInstallInfo.getErrorCode();
        Map<String, Object> actionMap = new HashMap<>(8);
        actionMap.put("actionType", 1);
        actionMap.put("actionName", "init");
        actionMap.put("actionStatus", 0);
        actionMap.put("actionDuration", String.valueOf(System.currentTimeMillis() - mInitStartTime));
        actionMap.put("actionErrorCode", errorCode);
        actionMap.put("actionErrorMsg", errorException);
        extraMap.putAll(actionMap);
        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103030",
                "sdk初始化失败", extraMap, bizId);
        // The timeout is cancelled because waiting businesses have already been told of the
        // failure.
        removeTimeoutMessages();
    }

    /**
     * Builds a failure record for one plugin, with version fields left at "0" when the runtime has
     * no plugin of that name. It adds the stack trace, the usable space in the cache directory and
     * the install step reached, when one is known.
     */
    void reportInstallFailure(PluginInstallInfo pluginInstallInfo, CGPluginDataObj cgPluginDataObj, String loadType, String bizId) {
        int errorCode = pluginInstallInfo.getErrorCode();
        String pluginName = cgPluginDataObj.mPluginName;
        AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginName);
        String pluginCode = "0";
        String pluginVersion = "0";
        if (agilePlugin != null) {
            pluginCode = agilePlugin.getVersionCode();
            pluginVersion = agilePlugin.getVersionName();
        }
        String errorException = "";
        if (pluginInstallInfo.getException() != null) {
            errorException = Log.getStackTraceString(pluginInstallInfo.getException());
        }
        CGPluginMonitorObj cgPluginMonitorObj = new CGPluginMonitorObj();
        cgPluginMonitorObj.mPluginName = pluginName;
        cgPluginMonitorObj.mPluginVerCode = pluginCode;
        cgPluginMonitorObj.mPluginVerName = pluginVersion;
        cgPluginMonitorObj.mInstallTime = System.currentTimeMillis() - mInitStartTime;
        cgPluginMonitorObj.mIsInstallSuccess = false;
        cgPluginMonitorObj.mCurrentInstallCount = cgPluginDataObj.mCurrentInstallCount;
        cgPluginMonitorObj.mTimeDetail = pluginInstallInfo.getTimeDetail();
        cgPluginMonitorObj.mErrorDetail = "";
        cgPluginMonitorObj.mErrorCode = String.valueOf(errorCode);
        cgPluginMonitorObj.mLoadType = loadType;
        cgPluginMonitorObj.mProcessName = CloudGameUtils.getProcessName(mContext);
        cgPluginMonitorObj.mErrorException = errorException;
        cgPluginMonitorObj.mNotDependentPlugin = cgPluginDataObj.mNotDependentPlugin;
        cgPluginMonitorObj.mSpaceSize = StorageUtils.getUsableSpace(mContext.getCacheDir().getAbsolutePath());
        if (pluginInstallInfo.getCurrentStep() != null) {
            cgPluginMonitorObj.mCurrentStep = pluginInstallInfo.getCurrentStep().name();
        }
        reportMonitorEvent(cgPluginMonitorObj, bizId);
    }
    /**
     * Same record as reportInstallFailure but marked successful, without error, space or step
     * fields.
     */
    void reportInstallSuccess(PluginInstallInfo pluginInstallInfo, CGPluginDataObj cgPluginDataObj, String loadType, String bizId) {
        String pluginName = cgPluginDataObj.mPluginName;
        AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginName);
        String pluginCode = "0";
        String pluginVersion = "0";
        if (agilePlugin != null) {
            pluginCode = agilePlugin.getVersionCode();
            pluginVersion = agilePlugin.getVersionName();
        }
        CGPluginMonitorObj cgPluginMonitorObj = new CGPluginMonitorObj();
        cgPluginMonitorObj.mPluginName = pluginName;
        cgPluginMonitorObj.mPluginVerCode = pluginCode;
        cgPluginMonitorObj.mPluginVerName = pluginVersion;
        cgPluginMonitorObj.mInstallTime = System.currentTimeMillis() - mInitStartTime;
        cgPluginMonitorObj.mIsInstallSuccess = true;
        cgPluginMonitorObj.mCurrentInstallCount = cgPluginDataObj.mCurrentInstallCount;
        cgPluginMonitorObj.mTimeDetail = pluginInstallInfo.getTimeDetail();
        cgPluginMonitorObj.mLoadType = loadType;
        cgPluginMonitorObj.mProcessName = CloudGameUtils.getProcessName(mContext);
        cgPluginMonitorObj.mNotDependentPlugin = cgPluginDataObj.mNotDependentPlugin;
        reportMonitorEvent(cgPluginMonitorObj, bizId);
    }

    /**
     * Update records carry the from and to versions and the runtime's error code; the install
     * timing fields are not set.
     */
    private void reportUpdateSuccess(PluginUpdateInfo pluginUpdateInfo, CGPluginDataObj cgPluginDataObj, boolean mIsUpdateType, String bizId) {
        CGPluginMonitorObj cgPluginMonitorObj = new CGPluginMonitorObj();
        cgPluginMonitorObj.mPluginName = cgPluginDataObj.mPluginName;
        cgPluginMonitorObj.mProcessName = CloudGameUtils.getProcessName(mContext);
        cgPluginMonitorObj.mNotDependentPlugin = cgPluginDataObj.mNotDependentPlugin;
        // 更新事件
        cgPluginMonitorObj.mIsUpdateType = mIsUpdateType;
        cgPluginMonitorObj.mIsUpdateSuccess = true;
        cgPluginMonitorObj.mUpdateFromVersion = pluginUpdateInfo.fromVersion;
        cgPluginMonitorObj.mUpdateToVersion = pluginUpdateInfo.toVersion;
        cgPluginMonitorObj.mUpdateErrorCode = String.valueOf(pluginUpdateInfo.errorCode);
        reportMonitorEvent(cgPluginMonitorObj, bizId);
    }

    /**
     * Like reportUpdateSuccess but marked failed, adding the stack trace of
     * pluginUpdateInfo.error.
     */
    private void reportUpdateFailure(PluginUpdateInfo pluginUpdateInfo, CGPluginDataObj cgPluginDataObj, boolean mIsUpdateType, String bizId) {
        CGPluginMonitorObj cgPluginMonitorObj = new CGPluginMonitorObj();
        cgPluginMonitorObj.mPluginName = cgPluginDataObj.mPluginName;
        cgPluginMonitorObj.mProcessName = CloudGameUtils.getProcessName(mContext);
        cgPluginMonitorObj.mNotDependentPlugin = cgPluginDataObj.mNotDependentPlugin;
        // 更新事件
        cgPluginMonitorObj.mIsUpdateType = mIsUpdateType;
        cgPluginMonitorObj.mIsUpdateSuccess = false;
        cgPluginMonitorObj.mUpdateFromVersion = pluginUpdateInfo.fromVersion;
        cgPluginMonitorObj.mUpdateToVersion = pluginUpdateInfo.toVersion;
        cgPluginMonitorObj.mUpdateErrorCode = String.valueOf(pluginUpdateInfo.errorCode);
        cgPluginMonitorObj.mErrorException = Log.getStackTraceString(pluginUpdateInfo.error);
        reportMonitorEvent(cgPluginMonitorObj, bizId);
    }

    /**
     * 上报
     * @param cgPluginMonitorObj cgPluginMonitorObj
     */
    private void reportMonitorEvent(CGPluginMonitorObj cgPluginMonitorObj, String bizId) {
        // The _state measure takes the install success flag. Exceptions from reporting are only
        // printed, so they cannot escape into listener callbacks.
        try {
            HashMap<String, Object> measureMap = new HashMap<String, Object>();
            measureMap.put("_state", cgPluginMonitorObj.mIsInstallSuccess);
            CGGameEventUtil.reportMonitorEvent("0", "init", "mtop",
                    "loadPlugin", cgPluginMonitorObj, cgPluginMonitorObj.mPluginName, String.valueOf(cgPluginMonitorObj.mRemoteDownload), measureMap, bizId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request with the url's host replaced by ip (when one is given).
     */
    void requestWithIp(String url, String ip, Map<String, String> headers, IPluginHttpClient.Callback callback) {
        // GET request with the given headers passed on as the params map. An empty or null map
        // therefore takes the NoParamsResultAdapter path.
        sendHttpRequest(HttpLoader.withIp(url, ip), "GET", headers, callback);
    }

    void sendHttpRequest(String url, String httpMethod, 
        Map<String, String> params, IPluginHttpClient.Callback callback) {
        
        // Without params the five-argument load is used with a null argument; otherwise the
        // four-argument overload. Each adapter holds this manager and the runtime's callback.
        if (params == null || params.isEmpty()) {
            HttpLoader.load(url, httpMethod, params, null, new NoParamsResultAdapter(this, callback));
        } else {
            HttpLoader.load(url, httpMethod, params, new ClientResultAdapter(this, callback));
        }
    }
    /**
     * Walks every waiting model; a model without a callback is only logged. Models stay in the
     * list after notification, so a later finish notifies the same callbacks again.
     */
    private void notifyLoadCallbacks(boolean pluginLoadSuccess, String pluginName) {
        for (LoadModel loadModel : loadModels) {
            if (loadModel == null) {
                continue;
            }
            if (loadModel.mPluginCallBack == null) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("onLoadSuccessCallback,bizId=").append(loadModel.mBizId).append(",initHandlerId="), loadModel.mInitHandlerId, "CGPluginManager");
                continue;
            }
            if (pluginLoadSuccess) {
                loadModel.mPluginCallBack.onSuccess();
            } else {
                loadModel.mPluginCallBack.onFailure(pluginName);
            }
        }
    }

    /**
     * Clears every message and callback on timeoutHandler, not only INSTALL_TIMEOUT.
     */
    final void removeTimeoutMessages() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends an onWarning broadcast (30 / 301010) to the business and reports a matching monitor
     * event.
     */
    final void reportPluginLoadFailure(String bizId) {
        LogUtil.e(TAG, "远程插件未初始化成功");
        CGGameEventUtil.sendACGGameEventBroadcast(bizId, "onWarning",
                "30",
                "301010",
                "远程游戏插件包未加载成功"
        );

        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast",
                "30", null
                , "301010"
                , "远程游戏插件包未加载成功", null, bizId);
    }

    /**
     * One waiting business. loadUnReadyPlugin fills it once and never replaces it for the same
     * bizId.
     */
    private static class LoadModel {
        /**
         * bizId 业务ID
         */
        public String mBizId;
        /**
         * 加载结束回调
         */
        public PluginCallBack mPluginCallBack;
        /**
         * initHandlerId init受理ID
         */
        public String mInitHandlerId;
    }

    /**
     * Holder idiom: the instance is created when getInstance() first touches this class.
     */
    private static class SingletonHolder {
        static CGPluginManager INSTANCE = new CGPluginManager();
    }

    /**
     * notifyLoadCallbacks passes the plugin name as onFailure's argument.
     */
    public interface PluginCallBack {
        void onSuccess();

        void onFailure(String errorCode);
    }

    /**
     * Retries plugin loading when a connected wifi or mobile network is seen again.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        /**
         * The first connected broadcast is swallowed. CONNECTIVITY_ACTION is sticky, so one
         * arrives as soon as the receiver is registered.
         */
        private long ignoredChangeCount = 0;
        private SimpleDateFormat dateFormat;
        private final WeakReference<CGPluginManager> managerRef;

        /**
         * Holds the manager only through a WeakReference; onReceive stops once it has been
         * cleared.
         */
        public NetWorkChangeReceiver(CGPluginManager manager) {
            // 创建 SimpleDateFormat 实例
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
            }
            dateFormat.format(System.currentTimeMillis());
            managerRef = new WeakReference<>(manager);
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    boolean isWiFi = false;
                    boolean isMobile = false;
                    //获取ConnectivityManager对象对应的NetworkInfo对象
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                            isWiFi = true;
                        }
                        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                            isMobile = true;
                        }
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network[] networks = connectivityManager.getAllNetworks();
                        if (networks != null) {
                            for (Network mNetwork : networks) {
                                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    switch (networkInfo.getType()) {
                                        case ConnectivityManager.TYPE_WIFI:
                                            isWiFi = true;
                                            break;
                                        case ConnectivityManager.TYPE_MOBILE:
                                            isMobile = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    //无网状态
                    if (!isWiFi && !isMobile) {
                        return;
                    }
                    // 第一次初始化导致的network change,直接忽略
                    if (ignoredChangeCount < 1) {
                        ignoredChangeCount += 1;
                        return;
                    }

                    // Checked here because the WeakReference may have been cleared.
                    final CGPluginManager manager = managerRef.get();
                    if (manager == null) {
                        return;
                    }

                    if (manager.loadModels.size() <= 0) {
                        return;
                    }
                    // 有网情况下才重试插件，只取第一个有效的业务
                    for (LoadModel loadModel : manager.loadModels) {
                        if (loadModel == null || TextUtils.isEmpty(loadModel.mBizId)) {
                            continue;
                        }
                        // 触发去加载某个biz的插件
                        manager.loadUnReadyPlugin(loadModel.mBizId, loadModel.mPluginCallBack, loadModel.mInitHandlerId, "type_network_change", false);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * PluginUpdateListener
     * 远程插件更新回调
     */
    class PluginUpdateListener implements IPluginUpdateListener {
        /**
         * The entry is looked up by this name when an update event arrives, so the plugin must
         * still be registered in pluginDataMap.
         */
        private final String mPluginName;
        private String mBizId;
        PluginUpdateListener(String pluginName, String bizId) {
            mPluginName = pluginName;
            mBizId = bizId;
        }
        @Override
        public void onUpdateSuccess(PluginUpdateInfo pluginUpdateInfo) {
            // Updates with updateType 0 (a first install) are not reported.
            if (pluginUpdateInfo.updateType == 0) {
                return;
            }
            // The update record is built from the entry's current fields and reported against the
            // bizId of the install that created this listener.
            CGPluginDataObj cgPluginDataObj = pluginDataMap.get(mPluginName);
            reportUpdateSuccess(pluginUpdateInfo, cgPluginDataObj, true, mBizId);
        }

        @Override
        public void onUpdateFailure(PluginUpdateInfo pluginUpdateInfo) {
            if (pluginUpdateInfo.updateType == 0) {
                return;
            }
            CGPluginDataObj cgPluginDataObj = pluginDataMap.get(mPluginName);
            // Failures with updateType 0 are skipped, matching onUpdateSuccess.
            reportUpdateFailure(pluginUpdateInfo, cgPluginDataObj, true, mBizId);
        }
    }

}
