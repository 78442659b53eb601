/*
 * Robolectric tests of init on the game service: each test starts the local plugin server and a
 * fresh JS init manager, records listener events as text, and waits on the main looper until an
 * expected event appears under the handler id init returned. The session tests reuse the two
 * static helpers.
 */
package com.alibaba.cloudgame;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ACGGamePaaSServiceInitTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each event becomes "code methodLevel handlerId", e.g. "103010 onStateChange h1", the form
     * the waitFor conditions match.
     */
    private final CGPaaSListener recorder =
            (handlerId, type, code, msg, methodLevel) -> events.add(code + " " + methodLevel + " " + handlerId);
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The JS runtime is one per process: every test starts from a new one.
     */
    public static JsInitManager freshJsInitManager() throws Exception {
        Constructor<JsInitManager> constructor = JsInitManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // Replacing the holder's instance through the private constructor drops the previous
        // test's JS state.
        JsInitManager.Holder.INSTANCE = constructor.newInstance();
        return JsInitManager.Holder.INSTANCE;
    }

    /**
     * Runs the main looper (where listeners are called) until the condition holds, for at most 30 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Each pass runs the queued main-looper work, then sleeps 20 ms; after 30 s the final
        // assert fails the test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        LocalPluginServer.start();
        freshJsInitManager();
    }

    @Test
    public void initReachesSdkInitSuccessUnderItsHandlerIdAndAgainOnReInit() throws Exception {
        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId("init-chain-biz");
        service.addEventListener(recorder);
        // Runs what addEventListener may have posted before init is called.
        shadowOf(Looper.getMainLooper()).idle();

        String handlerId = service.getACGCoreManager().init(context, "app-key", "app-secret");
        waitFor(() -> events.contains("103010 onStateChange " + handlerId));

        // Once inited, init only runs the JS core init again, under a new handler id.
        String reInitHandlerId = service.getACGCoreManager().init(context, "app-key", "app-secret");
        // Re-init gets its own handler id, so the second wait cannot be met by the first init's
        // event.
        assertNotEquals(handlerId, reInitHandlerId);
        waitFor(() -> events.contains("103010 onStateChange " + reInitHandlerId));
    }

    @Test
    public void emptyAppKeyWarnsUnderTheReturnedHandlerId() throws Exception {
        // Static registration on the default service; removed at the end so the recorder does not
        // collect later tests' events.
        ACGGamePaaSService.addListener(recorder);
        shadowOf(Looper.getMainLooper()).idle();

        // An empty app key still returns a handler id, and the warning event comes under it.
        String handlerId = ACGGamePaaSService.getCoreManager().init(context, "", "app-secret");
        waitFor(() -> events.contains("103030 onWarning " + handlerId));
        ACGGamePaaSService.removeListener(recorder);
    }
}
