/*
 * Coordinates a single, process-wide start of the JavaScript runtime used by the game core,
 * running it either on QuickJS or in one WebView. init must come first because every loading path
 * reads mContext, and initExtendParam should come before refreshJsRuntimeEnv and initGameCore
 * because it sets extendParams and the runtime type they read. initGameCore moves jsInitState from
 * 1 to 2 and queues each caller in pendingInits. It then either reads native-es5.js (from the
 * cache when its MD5 matches the stored preference, else from assets) and hands the text to
 * QuickJsInitTask, or builds the WebView. Loading from a cached file posts a 10-second message 200
 * on timeoutHandler and sets jsPreloaded; onInitSuccess removes that message and reports the load,
 * and onJsInitSuccessAll answers the queued callers.
 */
package com.alibaba.cloudgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.utils.LogUtils;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;
import com.alibaba.cloudgame.service.utils.DetectExecutor;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * js runtime 初始换
 */
public class JsInitManager {
    /**
     * Set only by init, so it is null until init runs; the cache, WebView and game-core paths all
     * read it.
     */
    Context mContext;
    /**
     * 私有构造方法
     */
    private JsInitManager(){}

    /**
     * 在调用init方法时，要对mInitBizId赋值
     */
    volatile String initBizId;
    /**
     * initGameCore branches on this value: 3 answers at once, 4 sends a warning, 2 queues the
     * caller, and 1 queues the caller, moves to 2 and starts loading.
     */
    volatile int jsInitState = 1;//1初始状态，2JS初始化中,3JS初始化成功,4JS初始化失败

    /**
     * INSTANCE is created when Holder is first touched.
     */
    static class Holder {
        /**
         * The constructor is private, so this is the only instance the shown code can produce.
         */
        static JsInitManager INSTANCE = new JsInitManager();
    }

    /**
     * Makes init first-call-wins: a later call with another bizId or protocol is logged and
     * ignored.
     */
    private volatile boolean initialized;

    /**
     * Read and set only under this object's lock in initExtendParam, so only the first map is ever
     * applied.
     */
    private boolean extendParamsInited;

    /**
     * Runs on the main looper. Message 200 is posted 10 seconds ahead whenever a cached file is
     * chosen; it is removed on a cache read failure and, along with every other message, by
     * onInitSuccess.
     */
    @SuppressLint("HandlerLeak")
    final Handler timeoutHandler = new HotFixHandler(this, Looper.getMainLooper());

    /**
     * Passed to buildWebView on the WebView path, and called with onLoadFail directly when
     * forceDowngrade is set.
     */
    final JSLoadCallBack jsLoadCallback = new MainJsLoadCallback(this);

    private WebView webView = null;
    /**
     * Together with webView, this limits buildWebView to creating at most one WebView for the life
     * of this manager.
     */
    boolean webViewCreated = false;
    /**
     * Limits clearCacheJsWhenFirstLoad to one run; later calls only log.
     */
    private boolean clearCacheCalled;

    /**
     * Limits refreshJsRuntimeEnv to one run; later calls only log.
     */
    private boolean jsRuntimeEnvRefreshed;

    /**
     * Copy-on-write, so onJsInitSuccessAll can remove entries while it iterates over the snapshot,
     * and callers on other threads can add entries at the same time.
     */
    final List<PendingGameInit> pendingInits = new CopyOnWriteArrayList<PendingGameInit>();

    /**
     * A private copy of the first map given to initExtendParam; it stays null if that map was
     * null. It is read for the runtime key and for jsLoadType.
     */
    private Map<String, String> extendParams;
    /**
     * True only while a cached file is the script or page source; onInitSuccess reports a hot-fix
     * load only in that case.
     */
    boolean jsPreloaded = false;
    private boolean jsRuntimeDebugType  = false;
    private boolean readWlm     = false;
    private boolean dumpLeaks   = false;
    /**
     * When true, the QuickJS branch of initGameCore fails at once through jsLoadCallback instead
     * of loading any script.
     */
    private boolean forceDowngrade  = false;
    /**
     * Stored by init and shown in its log; hot-fix events are sent through the protocol looked up
     * per bizId in reportHotFixEvent.
     */
    CGPaasUTProtocol mPaasUTProtocol;

    /**
     * Reports the version saved under preload_hotfix_js_ver, and only when a cached file was
     * loaded. It then clears every pending message on timeoutHandler, which cancels the 10-second
     * timeout 200.
     */
    public void onInitSuccess() {
        LogUtil.e("CGJsInitManager", "onInitSuccess,bizId=" + initBizId);
        if (jsPreloaded) {
            String jsVer = StorageTools.getPreference(mContext, "preload_hotfix_js_ver");
            reportHotFixEvent(initBizId, "load", "1", jsVer, "");
        }

        // clear delay msg
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 当initGameCore先调用时,保存下来,等initJs成功后,再取出来调用
     */
    private static class PendingGameInit {
        public String mBizId;
        public JsInitCallback jsInitCallback;

        public PendingGameInit(String bizId, JsInitCallback callback) {
            this.mBizId = bizId;
            this.jsInitCallback = callback;
        }
    }

    /**
     * The bizId given at init takes precedence: for example, initBizId "a" with bizId "b"
     * refreshes "a", and an empty initBizId falls back to "b". initContext always runs when the
     * protocol exists, but the refresh is skipped when extendParams already names a runtime type.
     */
    public synchronized void refreshJsRuntimeEnv(String bizId) {
        if (jsRuntimeEnvRefreshed) {
            LogUtil.e("CGJsInitManager", "refreshJsRuntimeEnv is already call,initBizId=" + initBizId + ",bizId=" + bizId);
            return;
        }
        LogUtil.e("CGJsInitManager", "refreshJsRuntimeEnv begin,initBizId=" + initBizId + ",bizId=" + bizId);
        jsRuntimeEnvRefreshed = true;
        String realBizId = (TextUtils.isEmpty(initBizId) ? bizId : initBizId);
        CGJSRuntimeEnvProtocol protocol = ZennoRioService.getService(CGJSRuntimeEnvProtocol.class);
        if (null != protocol) {
            protocol.initContext(mContext);
            if (extendParams == null || !extendParams.containsKey(CGJSRuntimeType.getJSRuntimeKey())){
                protocol.refreshJSRuntimeEnv(realBizId);
            }
        }
    }

    /**
     * paaSSDKVer must be non-null, because equals is called on it. For example, if "1.0" is stored
     * and "1.1" is passed, "1.1" is saved and the cached files are deleted; passing "1.0" again
     * leaves the cache in place.
     */
    public synchronized void clearCacheJsWhenFirstLoad(String bizId, String paaSSDKVer) {
        if (clearCacheCalled) {
            LogUtil.e("CGJsInitManager", "clearCacheJsWhenFirstLoad is already call,initBizId=" + initBizId + ",bizId=" + bizId);
            return;
        }
        LogUtil.e("CGJsInitManager", "clearCacheJsWhenFirstLoad begin,initBizId=" + initBizId + ",bizId=" + bizId);
        clearCacheCalled = true;
        //SDK版本变化时，清除缓存的js文件
        String lastPaaSSDKVer = StorageTools.getPreference(mContext, "paassdk_ver");
        Log.e("CGJsInitManager", "current ver=" + paaSSDKVer + ",last ver=" + lastPaaSSDKVer);
        if(!paaSSDKVer.equals(lastPaaSSDKVer)) {
            StorageTools.savePreference(mContext, "paassdk_ver", paaSSDKVer);
            clearCacheJs(mContext);
        }
    }

    public void init(Context context, String bizId, CGPaasUTProtocol paasUTProtocol){
        if(initialized){
            LogUtil.e("CGJsInitManager", "CGJsInitManager already init,mInitBizId="+initBizId+",mCGPaasAnalyticsAdapter="+mPaasUTProtocol);
            return;
        }
        initialized = true;
        this.mContext = context;
        this.initBizId = bizId;
        this.mPaasUTProtocol = paasUTProtocol;
    }

    /**
     * Deleting these files makes isCacheFileValid fail for them on the next load, so the asset
     * copies are used; the stored MD5 preferences are left unchanged.
     */
    public synchronized void clearCacheJs(Context context) {
        Log.e("CGJsInitManager", "clearCacheJs begin");
        LogUtils.deleteFile(context.getCacheDir() + File.separator + "native-es5.html");
        LogUtils.deleteFile(context.getCacheDir() + File.separator + "native-es5.js");
        LogUtils.deleteFile(context.getCacheDir() + File.separator + "native-es5-inline.html");
        LogUtils.deleteFile(context.getCacheDir() + File.separator + "native.html");
        LogUtils.deleteFile(context.getCacheDir() + File.separator + "native.js");
    }

    /**
     * Picks the runtime type from the map's runtime key. Only the WebView description selects
     * WEBVIEW; any other value, a missing key or a null map selects QUICKJS. Only the first call
     * takes effect.
     */
    public void initExtendParam(String bizId, Map<String, String> map) {
        synchronized (this) {
            if (!extendParamsInited) {
                extendParamsInited = true;
                LogUtil.e("CGJsInitManager", "initExtendParam begin,initBizId=" + initBizId + ",bizId=" + bizId);
                if (null != map) {
                    extendParams = new HashMap<String, String>(map);
                    for (Map.Entry<String, String> entry: map.entrySet()) {
                        LogUtil.e("CGJsInitManager", "entry.getKey():"+entry.getKey()+"  entry.getValue():"+entry.getValue());
                    }
                    if (map.containsKey(CGJSRuntimeType.getJSRuntimeKey())) {
                        String jsRuntimeType = map.get(CGJSRuntimeType.getJSRuntimeKey());
                        Log.e("CGJsInitManager", "jsRuntimeType:" + jsRuntimeType);
                        if (CGJSRuntimeType.QUICKJS.getDesc().equals(jsRuntimeType)) {
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
                        } else if (CGJSRuntimeType.WEBVIEW.getDesc().equals(jsRuntimeType)) {
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
                        } else {
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
                        }
                    } else {
                        CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
                    }
                }else {
                    CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
                }
                return;
            }
            LogUtil.e("CGJsInitManager", "initExtendParam is already call,initBizId=" + initBizId + ",bizId=" + bizId);
        }
    }

    /**
     * Receives the whole script as one string, which may be empty if the asset read failed.
     */
    public interface ScriptLoadCallback{
        void onScriptLoaded(String js);
    }

    /**
     * Prefers the cached native-es5.js when its MD5 equals the es5_js_md5 preference, and
     * otherwise falls back to the bundled asset. Either way the callback is invoked, at most once
     * on the cache path and once more on the fallback.
     */
    private synchronized void loadJsRuntimeFile(final Context context, final ScriptLoadCallback callback) {
        DetectExecutor.synExecute(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("CGJsInitManager", "loadJsRuntimeFile begin");
                String cacheJsPath = context.getCacheDir() + File.separator + "native-es5.js";
                String cacheMd5 = StorageTools.getPreference(context, "es5_js_md5");
                //如果js缓存文件有效，从缓存文件中加载js代码
                if(isCacheFileValid(cacheJsPath, cacheMd5)){
                    LogUtil.e("CGJsInitManager", "js runtime load cached js file:" + cacheJsPath);
                    // 延迟初始化10秒，超时的话说明初始化失败
                    timeoutHandler.sendEmptyMessageDelayed(200, 10000L);
                    jsPreloaded = true;
                    //从缓存文件中加载js代码
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(cacheJsPath);
                        // The file's reported size sets the buffer, and the whole file is read in
                        // one call.
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        String jsCode = new String(buffer);
                        callback.onScriptLoaded(jsCode);
                        // On success the asset fallback below is skipped. Any exception in the try
                        // block, including one thrown by the callback, falls through to the asset
                        // copy, which is no cached load: its timeout and flag are taken back.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeoutHandler.removeMessages(200);
                        jsPreloaded = false;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //如果缓存文件无效或读取失败，则从assets中加载js代码
                String assetsFileName = "native-es5.js";
                LogUtil.e("CGJsInitManager", "JSRuntime load local js file:" + assetsFileName);
                //assets中加载js代码
                String jsCode = readAssetFile(context, assetsFileName);
                // Runs even when readAssetFile returned "", so the callback must handle an empty
                // script.
                callback.onScriptLoaded(jsCode);
            }
        });
    }

    /**
     * Reads the asset as UTF-8 text and returns "" if opening or reading it throws an IOException.
     */
    private static String readAssetFile(Context context, String assetsFileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetsFileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            return new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Valid only when the file exists and both MD5 strings are non-empty and equal. For example,
     * an existing file with hash "x" and a stored "x" passes, while a missing file or an empty
     * stored value fails.
     */
    private static boolean isCacheFileValid(String jsCacheFile, String orginMd5) {
        File hotFixFile = new File(jsCacheFile);
        LogUtil.e("CGJsInitManager", "checkCacheHotFixFile hotFixFile.exists():"+hotFixFile.exists());
        if(hotFixFile.exists()){
            String cacheFileMd5 = Md5Util.computeFileMD5(hotFixFile);
            LogUtil.e("CGJsInitManager", "checkCacheHotFixFile cacheFileMd5:"+cacheFileMd5+" originMd5:"+orginMd5);
            if(!TextUtils.isEmpty(cacheFileMd5) && !TextUtils.isEmpty(orginMd5) && cacheFileMd5.equals(orginMd5)){
                return true;
            }
        }
        return false;
    }

    /**
     * The first call creates and loads the WebView. Later calls return the existing instance and
     * post the given callback's onLoadSuccess through new Handler(), so the calling thread must
     * have a Looper.
     */
    synchronized WebView buildWebView(Context context, JSLoadCallBack callBack){
        if(webView != null || webViewCreated){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("CGJsInitManager", "buildWebView has created webView!");
                    callBack.onLoadSuccess();
                }
            });
            return webView;
        }

        LogUtil.e("CGJsInitManager", "buildWebView first create!");
        webView = new WebView(context);
        webViewCreated = true;
        webView.setWebViewClient(new InitWebViewClient(this, callBack));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //允许js打开本地文件
        webView.getSettings().setAllowFileAccess(true);

        // The cached page is checked against the es5_html_md5 preference, separately from the
        // script's es5_js_md5.
        String es5htmlFileInDataDir = mContext.getCacheDir() + File.separator + "native-es5.html";
        String cacheMd5 = StorageTools.getPreference(mContext, "es5_html_md5");
        //如果js缓存文件有效，从缓存文件中加载js代码
        if(isCacheFileValid(es5htmlFileInDataDir, cacheMd5)) {
            LogUtil.e("CGJsInitManager", "use cache Js File:" + es5htmlFileInDataDir);
            // 延迟初始化10秒，超时的话说明初始化失败
            timeoutHandler.sendEmptyMessageDelayed(200, 10000L);
            jsPreloaded = true;
            webView.loadUrl("file://" + es5htmlFileInDataDir);
        }else{
            LogUtil.e("CGJsInitManager", "cache Js File is null, use default js");
            // With no cached page, jsLoadType "loadData" loads the inline page text from assets;
            // any other value, or no extendParams, loads the asset page by URL.
            String jsLoadType = (null == extendParams ? "": extendParams.get("jsLoadType"));
            if("loadData".equals(jsLoadType)) {
                LogUtil.e("CGJsInitManager", "jsLoadType:loadData");
                String content = readAssetFile(mContext, "native-es5-inline.html");
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            }else {
                LogUtil.e("CGJsInitManager", "jsLoadType:loadUrl");
                webView.loadUrl("file:///android_asset/native-es5.html");
            }
        }

        // Remote debugging of WebView contents is turned off on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        return webView;
    }

    /**
     * Callers can arrive before, during or after loading, and the branches on jsInitState make
     * each one wait for or receive the shared result. In state 4 a non-null callback must be a
     * GameCoreInitCallback, because it is cast to reach the listener that receives the "onWarning"
     * event.
     */
    public synchronized void initGameCore(final String bizId,JsInitCallback jsInitCallback){
        LogUtil.e("CGJsInitManager", "initGameCore begin,mJsInitState=" + jsInitState + ",bizId=" + bizId+",jsInitCallback="+jsInitCallback);
        // State 3 answers at once.
        if (jsInitState == 3) {
            if (jsInitCallback != null)
                jsInitCallback.onJsInitSuccess();
            return;
        }
        if (jsInitState == 4) {
            if (jsInitCallback != null) {
                GameCoreInitCallback gameCoreInitCallback = (GameCoreInitCallback) jsInitCallback;
                gameCoreInitCallback.pluginCallback.service.mListenerProtocol.onListener(gameCoreInitCallback.pluginCallback.service.mInitHandlerId, "onWarning", "10",
                        "103030", "sdk初始化失败,js初始化异常");
                LogUtil.e("ACGGamePaaSService", "JsInitCallback.onJsInitFail,bizId="+gameCoreInitCallback.pluginCallback.service.mBizId);
            }
            return;
        }

        if (jsInitState == 2) {
            pendingInits.add(new PendingGameInit(bizId,jsInitCallback));
            return;
        }

        /**
         * 说明jsInitState为1，需要初始化
         */
        if (jsInitState == 1) {
            // The first caller is queued too, so the one path in onJsInitSuccessAll answers it
            // together with any callers who arrive during loading.
            pendingInits.add(new PendingGameInit(bizId,jsInitCallback));
            jsInitState = 2;
        }
        LogUtil.e("CGJsInitManager", "initGameCore start,bizId=" + bizId + ",mInitBizId=" + initBizId);
        // The game-core service is looked up by initBizId, not the caller's bizId; if none is
        // registered, nothing loads and the state stays 2.
        CGGameCoreProtocol protocol = ZennoRioService.getMultipInstanceService(initBizId,CGGameCoreProtocol.class);
        if (null != protocol) {
            protocol.init(mContext);
            // The runtime type comes from CGConfig, as set by initExtendParam.
            if (CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
                LogUtil.e("CGJsInitManager", "initGameCore begin,init JSRuntime begin");
                // 测试下降级
                if (forceDowngrade) {
                    LogUtil.e("CGJsInitManager", "initGameCore and test Downgrade");
                    jsLoadCallback.onLoadFail();
                    return;
                }
                JSRuntimeConfig config = new JSRuntimeConfig();
                config.jsRuntimeDebugType = jsRuntimeDebugType;
                config.readWlm = readWlm;
                config.dumpLeaks = dumpLeaks;
                // QuickJsInitTask receives the script text that loadJsRuntimeFile produces.
                loadJsRuntimeFile(mContext, new QuickJsInitTask(this, protocol, config));
            } else {
                LogUtil.e("CGJsInitManager", "initGameCore begin,init WebView begin");
                WebView webView = buildWebView(mContext,jsLoadCallback);
                protocol.initWebView(webView);
            }
        }
    }

    /**
     * On QuickJS the script is reloaded through DefaultJsReloadTask; on WebView the WebView is
     * built and attached to the game core.
     */
    final void downgradeToDefault(){
        LogUtil.e("CGJsInitManager", "HotfixJs load failed, downgrade to default. mInitBizId=" + initBizId);
        if (CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
            CGGameCoreProtocol protocol = ZennoRioService.getMultipInstanceService(initBizId,CGGameCoreProtocol.class);
            if (null != protocol) {
                 loadJsRuntimeFile(mContext, new DefaultJsReloadTask(this, protocol));
            }
        } else {
            loadDefaultWebView();
        }
    }

    /**
     * Packs the four values into a map and sends them as a "hotFixJs" custom event through the
     * analytics protocol registered for bizId; nothing is sent when none is registered.
     */
    public static void reportHotFixEvent(String bizId, String event, String value, String hotFixJsVer, String msg) {
        Map<String, Object> dataMap = new HashMap<String, Object>(4);
        dataMap.put("event", event);
        dataMap.put("value", value);
        dataMap.put("hotFixJsVer", hotFixJsVer);
        dataMap.put("msg", msg);
        CGPaasUTProtocol protocol = ZennoRioService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        if (null != protocol) {
            protocol.trackCustomEvent("0", "hotFixJs", "paas", dataMap);
        }
    }

    /**
     * buildWebView returns the existing WebView if one was already made, and in that case it posts
     * the callback's success at once.
     */
    final void loadDefaultWebView(){
        WebView webView = buildWebView(mContext, new DefaultWebViewLoadCallback(this));
        if (null == webView) {
            LogUtil.e("CGJsInitManager", "loadDefaultWebView failed and webView is null, bizId=" + initBizId);
            return;
        }
        CGGameCoreProtocol protocol = ZennoRioService.getMultipInstanceService(initBizId,CGGameCoreProtocol.class);
        if (null != protocol) {
            protocol.setWebView(webView);
        }
    }

    //JS初始化成功后的回调
    public interface JsInitCallback{
        void onJsInitSuccess();
    }

    /**
     * Null entries and null callbacks are skipped. Called by every JS-load success path.
     */
    static void onJsInitSuccessAll(JsInitManager jsInitManager) {
        // 通知所有等待中的回调
        for (JsInitManager.PendingGameInit pendingGameInit: jsInitManager.pendingInits) {
            if (null != pendingGameInit) {
                // Answered once: a later success path finds the entry gone.
                jsInitManager.pendingInits.remove(pendingGameInit);
                LogUtil.e("CGJsInitManager", "JSLoadCallBack.onLoadSuccess,bizId=" + pendingGameInit.mBizId+",jsInitCallback="+pendingGameInit.jsInitCallback);
                if (null != pendingGameInit.jsInitCallback) {
                    pendingGameInit.jsInitCallback.onJsInitSuccess();
                }
            }
        }
    }
}
