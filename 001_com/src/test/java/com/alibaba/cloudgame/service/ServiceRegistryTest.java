package com.alibaba.cloudgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.cloudgame.PaaSListenerManager;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {

    @Test
    public void servicesAreKeptPerBizIdAndGlobally() {
        CGPaaSListenerProtocol first = new PaaSListenerManager("biz-1");
        CGPaaSListenerProtocol second = new PaaSListenerManager("biz-2");
        ZennoRioService.registerMultipInstanceService("biz-1", CGPaaSListenerProtocol.class, first);
        ZennoRioService.registerMultipInstanceService("biz-2", CGPaaSListenerProtocol.class, second);
        ZennoRioService.registerService(CGPaaSListenerProtocol.class, second);

        assertSame(first, ZennoRioService.getMultipInstanceService("biz-1", CGPaaSListenerProtocol.class));
        assertSame(second, ZennoRioService.getMultipInstanceService("biz-2", CGPaaSListenerProtocol.class));
        assertSame(second, ZennoRioService.getService(CGPaaSListenerProtocol.class));

        ZennoRioService.unRegisterMultipInstanceService("biz-1", CGPaaSListenerProtocol.class);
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
        manager.addListener(listener);
        ShadowLooper.idleMainLooper();
        manager.onListener("h1", "onStateChange", "type", "103010", "ok");
        assertEquals(0, events.size());
        ShadowLooper.idleMainLooper();
        assertEquals("[h1|type|103010|ok|onStateChange]", events.toString());

        manager.removeListener(listener);
        ShadowLooper.idleMainLooper();
        manager.onListener("h2", "onStateChange", "type", "103010", "ok");
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
    }
}
