/*
 * Tests how JsInitManager loads the JS core. One case makes QuickJS report failure and checks the
 * switch to a WebView that loads the bundled native-es5.html. The other checks the hot-fix script
 * cached as native-es5.js in the cache dir, together with its MD5 in the "es5_js_md5" preference.
 * startedManager builds a fresh manager, runs init and initExtendParam, and registers a game core
 * for the bizId. loadWithCachedScript writes the script and digest first, then calls initGameCore
 * so the manager finds them. awaitLoaded waits for jsInitState 3 and then checks that no timeout
 * message 200 is left queued.
 */
package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.plugins.GameCoreStandIn;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.taobao.downloader.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JsInitManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every cached-script case overwrites this file, and the failing and timed-out cases expect it
     * to have been deleted.
     */
    private final File cachedScript = new File(context.getCacheDir(), "native-es5.js");

    private JsInitManager startedManager(String bizId, GameCoreStandIn gameCore) throws Exception {
        JsInitManager manager = ACGGamePaaSServiceInitTest.freshJsInitManager();
        manager.init(context, bizId, null);
        manager.initExtendParam(bizId, null);
        // The game core is registered under this bizId only, so each test's manager talks to the
        // object that test passed in.
        ZennoRioService.registerMultipInstanceService(bizId, CGGameCoreProtocol.class, gameCore);
        return manager;
    }

    private JsInitManager loadWithCachedScript(String bizId, String script, String storedMd5, GameCoreStandIn gameCore)
            throws Exception {
        Files.write(cachedScript.toPath(), script.getBytes(StandardCharsets.UTF_8));
        // A null storedMd5 stores the real digest of the file just written, so the cache matches.
        // A given value that differs makes the cache stale.
        StorageTools.savePreference(context, "es5_js_md5", storedMd5 != null ? storedMd5 : Md5Util.computeFileMD5(cachedScript));
        JsInitManager manager = startedManager(bizId, gameCore);
        manager.initGameCore(bizId, null);
        return manager;
    }

    private static void awaitLoaded(JsInitManager manager) throws Exception {
        // Every case here ends at state 3, whether the cached script or the built-in one was
        // loaded. The assertion that follows shows the timeout message 200 was removed once
        // loading ended.
        ACGGamePaaSServiceInitTest.waitFor(() -> manager.jsInitState == 3);
        assertFalse(manager.timeoutHandler.hasMessages(200));
    }

    /** An interface whose boolean methods answer false and whose others answer null. */
    private static <T> T proxy(Class<T> type) {
        // A proxy can satisfy an interface without real behaviour. Boolean methods must answer
        // false, because a null returned for a primitive return type makes the proxy throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> method.getReturnType() == boolean.class ? false : null));
    }

    @Test
    public void failedQuickJsSwitchesToWebViewWhoseLoadAnswersTheQueuedInitOnce() throws Exception {
        // The init chain test's instance: a process holds at most six SDK instances.
        String bizId = "init-chain-biz";
        JsInitManager manager = startedManager(bizId, new GameCoreStandIn(bizId));
        // The manager's own switch for trying the downgrade: QuickJS reports a failed load.
        Field forceDowngrade = JsInitManager.class.getDeclaredField("forceDowngrade");
        forceDowngrade.setAccessible(true);
        // The field is set before initGameCore, so its first QuickJS attempt already reports
        // failure.
        forceDowngrade.set(manager, true);
        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId(bizId);
        manager.initGameCore(bizId, new GameCoreInitCallback(new PluginCallback(service)));
        // The switch is recorded in the global CGConfig, so the runtime type is read there rather
        // than from the manager.
        assertEquals(CGJSRuntimeType.WEBVIEW, CGConfig.getInstance().getJSRuntimeType());

        // The WebView is private to the manager and is reached by reflection to drive its client
        // callbacks directly.
        Field webViewField = JsInitManager.class.getDeclaredField("webView");
        webViewField.setAccessible(true);
        WebView webView = (WebView) webViewField.get(manager);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("file:///android_asset/native-es5.html", shadowWebView.getLastLoadedUrl());
        // An HTTP error of a sub-resource, such as an icon, does not fail the page.
        manager.mPaasUTProtocol = proxy(CGPaasUTProtocol.class);
        shadowWebView.getWebViewClient().onReceivedHttpError(webView, proxy(WebResourceRequest.class),
                new WebResourceResponse("image/png", "UTF-8", 404, "Not Found", null, null));
        // Finishing the page takes jsInitState to 3 and runs the queued GameCoreInitCallback,
        // which is why mJSInitStartTime is set right after.
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        assertEquals(3, manager.jsInitState);
        long jsInitStartTime = service.getACGCoreManager().mJSInitStartTime;
        assertTrue(jsInitStartTime > 0);

        // A second success report finds nothing left to answer.
        Thread.sleep(5);
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        assertEquals(jsInitStartTime, service.getACGCoreManager().mJSInitStartTime);
    }

    @Test
    public void hotFixCacheIsLoadedOnlyWhenItsMd5MatchesAndFallsBackWhenItFailsOrTimesOut() throws Exception {
        // The real MD5 of the cached script is stored, so the hot-fix script is the one loaded and
        // jsPreloaded turns true.
        JsInitManager matching = loadWithCachedScript("hotfix-match-biz", "var hotFix = 1;", null,
                new GameCoreStandIn("hotfix-match-biz"));
        awaitLoaded(matching);
        assertTrue(matching.jsPreloaded);

        // This digest does not match the written script, so the cache is passed over, the built-in
        // script loads, and jsPreloaded stays false.
        JsInitManager stale = loadWithCachedScript("hotfix-stale-biz", "var hotFix = 2;",
                "0123456789abcdef0123456789abcdef", new GameCoreStandIn("hotfix-stale-biz"));
        awaitLoaded(stale);
        assertFalse(stale.jsPreloaded);

        // An empty cached script fails in QuickJS: the cache is cleared and the built-in script is loaded.
        JsInitManager failing = loadWithCachedScript("hotfix-fail-biz", "", null, new GameCoreStandIn("hotfix-fail-biz"));
        awaitLoaded(failing);
        assertFalse(failing.jsPreloaded);
        assertFalse(cachedScript.exists());

        // A cached script that never answers: after 10 s the built-in script is loaded instead.
        JsInitManager silent = loadWithCachedScript("hotfix-timeout-biz", "var hotFix = 3;", null,
                new GameCoreStandIn("hotfix-timeout-biz") {
                    @Override
                    public void initQuickJs(String script, JSLoadCallBack callBack, JSRuntimeConfig config) {
                    }
                });
        // The test waits until message 200 is queued before advancing time; idling the looper
        // earlier could run before the timeout is posted.
        ACGGamePaaSServiceInitTest.waitFor(() -> silent.timeoutHandler.hasMessages(200));
        // Advancing the main looper by 10 s delivers the timeout. The built-in script is then
        // loaded, and the cached file is deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitLoaded(silent);
        assertFalse(silent.jsPreloaded);
        assertFalse(cachedScript.exists());
    }
}
