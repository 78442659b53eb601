/*
 * Tests CGSLSAnalyticsService, which writes monitor events through a log producer into log.dat and
 * fetches its config (token, key pair, endpoint, bizSig, expiry) with a getSlsConfig request.
 * answerRequestsOf registers a per-bizId HTTP protocol that only records each callback in
 * requests. A test can therefore answer with response(status, config) whenever it chooses and
 * count how many fetches were made. The producer config and client are static and shared by all
 * instances, so setUp clears them. idleLogThread advances the static log thread's looper to run
 * queued sends and delayed retries. logWith reads log.dat back to see which fields ended up as
 * top-level columns.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.ACGGamePaaSServiceInitTest;
import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.analytics.PaasUTProtocolImpl;
import com.alibaba.cloudgame.base.global.GlobalInfoStore;
import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.monitor.CGMonitorConfigProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CGSLSAnalyticsServiceTest {
    private Context context;
    /** The getSlsConfig requests, answered by the tests themselves. */
    private final List<CGHttpCallBack> requests = new ArrayList<>();
    /**
     * Counts initSuccess calls from every service that initService builds within one test.
     */
    private int initSuccessCount;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContextUtil.setContext(context);
        // The producer is shared by all instances: build it again in this test's files dir.
        for (String name : new String[]{"mLogProducerConfig", "mLogProducerClient"}) {
            // These are static fields, so they are cleared with a null receiver.
            staticField(name).set(null, null);
        }
    }

    @Test
    public void sdkInitReportReachesProducerWithLiftedFields() throws Exception {
        LocalPluginServer.start();
        // The shared JsInitManager is replaced before init runs the chain.
        ACGGamePaaSServiceInitTest.freshJsInitManager();
        ACGGamePaaSService paaSService = ACGGamePaaSService.instanceWithBizId("ana-init");
        paaSService.getACGCoreManager().init(context, "ak-init", "secret-init");
        // The producer refuses the first init's events until they make it fetch the config.
        ACGGamePaaSServiceInitTest.waitFor(() -> !new CGSLSConfigObject().isIllegalConfig());
        // This second init runs with a legal config, so its event is written with module "init"
        // and phase "paas".
        paaSService.getACGCoreManager().init(context, "ak-init", "secret-init");
        ACGGamePaaSServiceInitTest.waitFor(() -> logWith("init", "paas") != null);

        JSONObject log = logWith("init", "paas");
        assertEquals("paas", log.getString("event"));
        assertEquals("0", log.getString("chain_type"));
        // chain_id is the value the bizId's UT protocol gives for chain type "0", the same value
        // logged as chain_type.
        assertEquals(ZennoRioService.getMultipInstanceService("ana-init", CGPaasUTProtocol.class).getChainId("0"),
                log.getString("chain_id"));
        assertEquals("ak-init", log.getString("access_key"));
        // device_model is taken from Build.MODEL.
        assertEquals(Build.MODEL, log.getString("device_model"));
    }

    @Test
    public void tokenWarningFromConfigRefreshReachesProducerWithLiftedFields() throws Exception {
        String bizId = "ana-job";
        // Requests are recorded, not answered, so the test itself answers the first one it sees.
        answerRequestsOf(bizId);
        PaasUTProtocolImpl utProtocol = new PaasUTProtocolImpl(bizId, "2.14.0");
        utProtocol.refreshAppKey("ak-job");
        ZennoRioService.registerMultipInstanceService(bizId, CGPaasUTProtocol.class, utProtocol);
        final List<String> warnings = new ArrayList<>();
        // Only onListener matters here; each call is recorded as "methodLevel:code".
        ZennoRioService.registerMultipInstanceService(bizId, CGPaaSListenerProtocol.class, new ListenerProtocol() {
            @Override
            public void onListener(String handlerId, String methodLevel, String type, String code, Object msg) {
                warnings.add(methodLevel + ":" + code);
            }
        });
        // The global info object is created if absent, and its JS-core flag is cleared before the
        // config answer arrives.
        globalInfo().setJsCoreInitFinish(false);

        // The first recorded request is answered with status 2900 and a config valid for one hour
        // (expireTime 3,600,000 ms after currentTime).
        requests.get(0).callBack(response("2900", config(3_600_000)));
        // Idling for zero seconds runs what the answer queued on the log thread without moving its
        // clock.
        idleLogThread(0);

        assertEquals("[onWarning:101034]", warnings.toString());
        JSONObject log = logWith("event", "broadCast");
        assertEquals(utProtocol.getChainId("0"), log.getString("chain_id"));
        assertEquals("ak-job", log.getString("access_key"));
        assertEquals("sig-1", log.getString("biz_sign"));
        assertEquals("2.14.0", log.getString("sdk_version"));
        // The warning code stays inside args. chainId is not left there, because the top-level
        // chain_id already carries it.
        assertEquals("101034", log.getJSONObject("args").getString("code"));
        assertFalse(log.getJSONObject("args").containsKey("chainId"));
    }

    @Test
    public void addBusinessInfoLiftsNestedArgsAndFilteredEventsAreDropped() throws Exception {
        // A legal one-hour config is stored before init, so the service starts with a usable
        // config.
        CGSLSConfigObject.updateConfig(context, config(3_600_000).toJavaObject(CGSLSConfigObject.class));
        CGSLSAnalyticsService service = initService("ana-lift");
        final List<String> sends = new ArrayList<>();
        BaseCGAnalyticsService.OnSendListener sendListener = new BaseCGAnalyticsService.OnSendListener() {
            @Override
            public void sendSuccess() {
                sends.add("success");
            }

            @Override
            public void sendFail() {
                sends.add("fail");
            }
        };
        // An instance that init has not reached drops its events unanswered.
        new CGSLSAnalyticsService().commitEvent("m", "early", new HashMap<String, Object>(), sendListener);
        // The global filter is swapped for one that drops phase "dropped", and the finally block
        // restores the previous filter for later tests.
        CGMonitorConfigProtocol previous = ZennoRioService.getService(CGMonitorConfigProtocol.class);
        ZennoRioService.registerService(CGMonitorConfigProtocol.class, new CGMonitorConfigProtocol() {
            @Override
            public boolean isFilterMonitor(Map<String, String> args) {
                return "dropped".equals(args.get("phase"));
            }
        });
        try {
            // Keys are lifted to snake_case columns from both the nested args and the top level:
            // gameSession becomes game_session, accessKey becomes access_key, vmID becomes vm_id.
            // The assertions show the string note kept, the integer count absent, and only x left
            // in args.
            Map<String, Object> nested = new HashMap<>();
            nested.put("gameSession", "s1");
            nested.put("accessKey", "ak-args");
            nested.put("x", 1);
            Map<String, Object> args = new HashMap<>();
            args.put("args", nested);
            args.put("vmID", "vm-7");
            args.put("note", "n");
            args.put("count", 3);
            service.commitEvent("m", "kept", args, sendListener);
            Map<String, Object> filtered = new HashMap<>();
            filtered.put("note", "f");
            service.commitEvent("m", "dropped", filtered, sendListener);
            // Runs the queued sends. Only one success is counted, because the early and dropped
            // events never reached the producer.
            idleLogThread(0);
        } finally {
            ZennoRioService.unRegisterService(CGMonitorConfigProtocol.class);
            if (previous != null) {
                ZennoRioService.registerService(CGMonitorConfigProtocol.class, previous);
            }
        }

        assertEquals("[success]", sends.toString());
        assertNull(logWith("m", "dropped"));
        assertNull(logWith("m", "early"));
        JSONObject log = logWith("m", "kept");
        assertEquals("s1", log.getString("game_session"));
        assertEquals("ak-args", log.getString("access_key"));
        assertEquals("vm-7", log.getString("vm_id"));
        assertEquals("n", log.getString("note"));
        assertFalse(log.containsKey("count"));
        assertEquals("{\"x\":1}", log.getString("args"));
        // token is not part of the event; it comes from the stored config.
        assertEquals("token-1", log.getString("token"));
    }

    @Test
    public void illegalOrExpiredCacheAsksOnceWhileTheGateIsClosed() throws Exception {
        // No config has been stored in this test, so init makes one fetch. The producer callbacks
        // with codes 6 and 11 then add no request while that fetch is unanswered.
        answerRequestsOf("ana-empty");
        CGSLSAnalyticsService service = initService("ana-empty");
        service.logProducerCallback(6);
        service.logProducerCallback(11);
        assertEquals(1, requests.size());

        // A lifetime of 0 makes expireTime equal currentTime, which this test expects to trigger a
        // second fetch. initSuccess stays at 0 because no request is ever answered.
        CGSLSConfigObject.updateConfig(context, config(0).toJavaObject(CGSLSConfigObject.class));
        answerRequestsOf("ana-expired");
        initService("ana-expired");
        assertEquals(2, requests.size());
        assertEquals(0, initSuccessCount);
    }

    @Test
    public void status1000AppliesTheConfigAndReportsInitOnce() throws Exception {
        answerRequestsOf("ana-1000");
        CGSLSAnalyticsService service = initService("ana-1000");
        // Answering the same request twice with 1000 applies the config and counts initSuccess
        // once; the repeat changes neither.
        requests.get(0).callBack(response("1000", config(3_600_000)));
        requests.get(0).callBack(response("1000", config(3_600_000)));

        assertEquals(1, initSuccessCount);
        assertFalse(service.isRefreshingConfig);
        assertEquals("sig-1", service.mCgSlsConfigObject.bizSig);
        assertFalse(new CGSLSConfigObject().isIllegalConfig());
        // An event sent after the answer carries the new bizSig as biz_sign.
        service.commitEvent("m", "p", new HashMap<String, Object>());
        idleLogThread(0);
        assertEquals("sig-1", logWith("m", "p").getString("biz_sign"));
    }

    @Test
    public void status2301NeverRetriesWhileOtherFailuresRetryAfterTenSeconds() throws Exception {
        answerRequestsOf("ana-2301");
        CGSLSAnalyticsService expired = initService("ana-2301");
        // A 2301 answer with no model. Even after 11 s on the log thread, which is past any
        // ten-second retry, callback 6 makes no new request.
        requests.get(0).callBack(response("2301", null));
        idleLogThread(11);
        expired.logProducerCallback(6);
        assertEquals(1, requests.size());

        answerRequestsOf("ana-500");
        CGSLSAnalyticsService failing = initService("ana-500");
        // This service's request is index 1 because requests collects fetches from both services
        // in this test.
        requests.get(1).callBack(response("500", null));
        // Right after the 500 answer, callback 6 asks for nothing new. After 11 s, callback 11
        // makes a third request.
        failing.logProducerCallback(6);
        assertEquals(2, requests.size());
        idleLogThread(11);
        failing.logProducerCallback(11);
        assertEquals(3, requests.size());
    }

    /**
     * The service is built directly and given a null third init argument. Success increments the
     * shared counter, and failures are ignored.
     */
    private CGSLSAnalyticsService initService(String bizId) {
        CGSLSAnalyticsService service = new CGSLSAnalyticsService();
        service.init(context, bizId, null, new BaseCGAnalyticsService.OnInitListener() {
            @Override
            public void initSuccess() {
                initSuccessCount++;
            }

            @Override
            public void initFailed(int errorCode, String errorMsg) {
            }
        });
        return service;
    }

    private void answerRequestsOf(String bizId) {
        // The assertion inside the lambda fails the test on any request other than getSlsConfig.
        ZennoRioService.registerMultipInstanceService(bizId, CGHttpRequestProtocol.class, (CGHttpRequestProtocol) (request, callBack) -> {
            assertEquals("getSlsConfig", request.apiName);
            requests.add(callBack);
        });
    }

    private static CGGlobalInfoProtocol globalInfo() {
        // A GlobalInfoStore is registered only when none exists, so a store registered earlier is
        // reused.
        if (ZennoRioService.getService(CGGlobalInfoProtocol.class) == null) {
            ZennoRioService.registerService(CGGlobalInfoProtocol.class, new GlobalInfoStore());
        }
        return ZennoRioService.getService(CGGlobalInfoProtocol.class);
    }

    /**
     * Builds a getSlsConfig model with expireTime = currentTime + lifetime. 3_600_000 gives a span
     * from 1,000,000 to 4,600,000, while 0 gives a config the tests treat as expired. The log
     * endpoint is the loopback address.
     */
    private static JSONObject config(long lifetime) {
        JSONObject model = new JSONObject();
        model.put("token", "token-1");
        model.put("accessKeyId", "id-1");
        model.put("accessKeySecret", "secret-1");
        model.put("currentTime", 1_000_000L);
        model.put("expireTime", 1_000_000L + lifetime);
        model.put("bizSig", "sig-1");
        model.put("logEndpoint", "127.0.0.1");
        model.put("logProject", "project-1");
        model.put("logStore", "store-1");
        return model;
    }

    /**
     * The status travels in the Result-Status header while retCode stays SUCCESS. The config sits
     * under data.model.
     */
    private static CGHttpResponse response(String status, JSONObject model) {
        CGHttpResponse response = new CGHttpResponse();
        response.retCode = "SUCCESS";
        response.headerStr = "{\"Result-Status\":\"" + status + "\"}";
        JSONObject data = new JSONObject();
        data.put("model", model);
        response.dataJson = data.toJSONString();
        return response;
    }

    private static Field staticField(String name) throws Exception {
        Field field = CGSLSAnalyticsService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void idleLogThread(long seconds) throws Exception {
        // Advances the shared log thread's looper clock by the given seconds and runs each task
        // due by then; 0 runs only what is already due.
        shadowOf(((HandlerThread) staticField("mHandlerThread").get(null)).getLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The first line of the producer's log file with this module and phase. */
    private JSONObject logWith(String module, String phase) {
        // Each line of the file must parse as a JSON object. A missing file or no matching line
        // gives null.
        File file = new File(context.getFilesDir(), "log.dat");
        try {
            for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
                JSONObject log = JSON.parseObject(line);
                if (module.equals(log.getString("module")) && phase.equals(log.getString("phase"))) {
                    return log;
                }
            }
            return null;
        } catch (Exception e) {
            // A read or parse error fails the test instead of being taken as "no match".
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the protocol's other methods with false or nothing, so a test only has to write
     * onListener.
     */
    private abstract static class ListenerProtocol implements CGPaaSListenerProtocol {
        @Override
        public boolean addListener(CGPaaSListener cgPaaSListener) {
            return false;
        }

        @Override
        public boolean removeListener(CGPaaSListener cgPaaSListener) {
            return false;
        }

        @Override
        public void clearData() {
        }
    }
}
