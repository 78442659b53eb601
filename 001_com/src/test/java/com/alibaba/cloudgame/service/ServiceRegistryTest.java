/*
 * Checks the service registry, listener dispatch, ACGProtocolManager's per-bizId instances and
 * GlobalInfoStore. ZennoRioService keeps one instance per bizId and interface, plus a separate
 * global slot, and unregistering one entry leaves the others. PaaSListenerManager delivers events
 * through the main looper, so the test idles the looper after each add, remove and event. A
 * reflection test empties ACGProtocolManager's static map to show that an empty bizId still gets a
 * cached instance. It also shows that this instance reports a "bizIdEmpty" custom event through a
 * CGPaasUTProtocol registered for another bizId.
 */
package com.alibaba.cloudgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.cloudgame.PaaSListenerManager;
import com.alibaba.cloudgame.base.global.GlobalInfoStore;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {

    @Test
    public void servicesAreKeptPerBizIdAndGlobally() {
        CGPaaSListenerProtocol first = new PaaSListenerManager("biz-1");
        CGPaaSListenerProtocol second = new PaaSListenerManager("biz-2");
        ZennoRioService.registerMultipInstanceService("biz-1", CGPaaSListenerProtocol.class, first);
        ZennoRioService.registerMultipInstanceService("biz-2", CGPaaSListenerProtocol.class, second);
        // The same instance can sit under a bizId and in the global slot at once; the two
        // registries are looked up separately.
        ZennoRioService.registerService(CGPaaSListenerProtocol.class, second);

        assertSame(first, ZennoRioService.getMultipInstanceService("biz-1", CGPaaSListenerProtocol.class));
        assertSame(second, ZennoRioService.getMultipInstanceService("biz-2", CGPaaSListenerProtocol.class));
        assertSame(second, ZennoRioService.getService(CGPaaSListenerProtocol.class));

        ZennoRioService.unRegisterMultipInstanceService("biz-1", CGPaaSListenerProtocol.class);
        // Removing biz-1 and the global slot leaves biz-2's entry in place, which the last
        // assertion confirms.
        ZennoRioService.unRegisterService(CGPaaSListenerProtocol.class);
        assertNull(ZennoRioService.getMultipInstanceService("biz-1", CGPaaSListenerProtocol.class));
        assertNull(ZennoRioService.getService(CGPaaSListenerProtocol.class));
        assertSame(second, ZennoRioService.getMultipInstanceService("biz-2", CGPaaSListenerProtocol.class));
    }

    @Test
    public void listenerGetsEventsOnTheMainLooperOnceAdded() {
        PaaSListenerManager manager = new PaaSListenerManager("biz-3");
        final List<String> events = new ArrayList<>();
        CGPaaSListener listener = new CGPaaSListener() {
            @Override
            public void onGameEvent(String handlerId, String type, String code, Object msg, String methodLevel) {
                events.add(handlerId + "|" + type + "|" + code + "|" + msg + "|" + methodLevel);
            }
        };

        manager.addListener(listener);
        // The listener is added twice, yet a single event string is expected below, so a repeated
        // add does not double delivery.
        manager.addListener(listener);
        ShadowLooper.idleMainLooper();
        // The arguments arrive in a different order from the callback's: the second argument
        // becomes methodLevel and the rest shift left, giving "h1|type|103010|ok|onStateChange".
        manager.onListener("h1", "onStateChange", "type", "103010", "ok");
        // Nothing is delivered on the calling thread; the event waits until the main looper runs.
        assertEquals(0, events.size());
        ShadowLooper.idleMainLooper();
        assertEquals("[h1|type|103010|ok|onStateChange]", events.toString());

        manager.removeListener(listener);
        ShadowLooper.idleMainLooper();
        manager.onListener("h2", "onStateChange", "type", "103010", "ok");
        ShadowLooper.idleMainLooper();
        // After removal the second event reaches no listener, so the count stays at one.
        assertEquals(1, events.size());
    }

    @Test
    public void anEmptyBizIdGetsAnInstanceAndIsReportedUnderTheFirstBizIdWhenThereIsOne() throws Exception {
        // The static map is private, so it is read by reflection; a copy is saved first and put
        // back in finally so later tests keep their managers.
        Field field = ACGProtocolManager.class.getDeclaredField("S_INSTANCE_MAP_WITH_BIZ_ID");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, ACGProtocolManager> managers = (Map<String, ACGProtocolManager>) field.get(null);
        Map<String, ACGProtocolManager> saved = new LinkedHashMap<>(managers);
        final List<Object> reports = new ArrayList<>();
        try {
            managers.clear();
            // With the map emptied, two calls with "" return the same object, so an empty bizId is
            // cached like any other key.
            assertSame(ACGProtocolManager.getInstance(""), ACGProtocolManager.getInstance(""));

            managers.clear();
            // The dynamic proxy records the fourth argument of every trackCustomEvent call and
            // returns null for every method, so it works as a CGPaasUTProtocol registered under
            // "biz-first".
            ZennoRioService.registerMultipInstanceService("biz-first", CGPaasUTProtocol.class, Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{CGPaasUTProtocol.class}, (self, method, args) -> {
                        if ("trackCustomEvent".equals(method.getName())) {
                            reports.add(args[3]);
                        }
                        return null;
                    }));
            // The map was emptied again, so this call creates a new manager for "" and sends
            // exactly one report through the proxy.
            ACGProtocolManager.getInstance("");
            assertEquals(1, reports.size());
            assertEquals("bizIdEmpty", ((Map<?, ?>) reports.get(0)).get("api"));
        } finally {
            // The "" and "biz-first" entries are removed before the saved ones are restored,
            // because putAll alone would leave an entry the saved copy lacks.
            managers.remove("");
            managers.remove("biz-first");
            managers.putAll(saved);
        }
    }

    @Test
    public void globalInfoListsTheAppKeyOfEachEntryOnce() {
        GlobalInfoStore store = new GlobalInfoStore();
        // ak-1 is updated twice with different secrets and tokens, and ak-2 once with a region;
        // sorting before comparing makes the check independent of the order getAllAppKey returns.
        store.updateGlobalInfo("ak-1", "sk-1", "token-1", null);
        store.updateGlobalInfo("ak-1", "sk-2", "token-2", null);
        store.updateGlobalInfo("ak-2", "sk-3", "token-3", "cn");
        List<String> appKeys = store.getAllAppKey();
        Collections.sort(appKeys);
        assertEquals(Arrays.asList("ak-1", "ak-2"), appKeys);
    }
}
