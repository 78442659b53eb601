/*
 * Wires analytics for one bizId by hand before any event is reported. The context is set, an HTTP
 * protocol is registered so the config fetch has somewhere to go, and a PaasUTProtocolImpl given
 * an app key is registered as that bizId's UT protocol. The example prints the config once it has
 * become legal, and then prints each line of log.dat from the files dir.
 */
package com.alibaba.cloudgame.base.analytics;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;

import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSConfigObject;
import com.alibaba.cloudgame.plugins.HttpRequestStandIn;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends monitor events of one bizId through its UT protocol: the first is refused by the log producer
 * and makes it fetch its config from the getSlsConfig stand-in; the next is kept in the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void reportEvents() throws Exception {
        String bizId = "exampleBiz";
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
        ZennoRioService.registerMultipInstanceService(bizId, CGHttpRequestProtocol.class, new HttpRequestStandIn(bizId));
        // The second argument is the SDK version this protocol reports with its events.
        PaasUTProtocolImpl utProtocol = new PaasUTProtocolImpl(bizId, "2.14.0");
        utProtocol.refreshAppKey("exampleAppKey");
        ZennoRioService.registerMultipInstanceService(bizId, CGPaasUTProtocol.class, utProtocol);
        Map<String, Object> extra = new HashMap<>();
        extra.put("event", "exampleEvent");
        CGGameEventUtil.reportMonitorEvent("0", "event", "example", "api", null, "0", "first", extra, bizId);
        // A freshly built CGSLSConfigObject reflects the config stored after the fetch, so polling
        // it shows when the second event can be sent.
        waitFor(() -> !new CGSLSConfigObject().isIllegalConfig());
        System.out.println("config: " + new CGSLSConfigObject());
        CGGameEventUtil.reportMonitorEvent("0", "event", "example", "api", null, "0", "second", extra, bizId);
        // A fixed pause gives the producer time to write the second event. The file may still be
        // absent, in which case the loop reads an empty list.
        Thread.sleep(500);
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.dat");
        System.out.println(log + ":");
        for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            System.out.println(line);
        }
    }
}
