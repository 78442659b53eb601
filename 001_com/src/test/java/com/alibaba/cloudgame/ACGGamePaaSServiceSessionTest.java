/*
 * Robolectric tests that run a real init on a shared bizId and then drive the core, interact and
 * controller managers, checking each answer the game core sends back. Listener events land in
 * answers keyed by "code handlerId", and answer() waits for a key and parses its message as JSON,
 * so each check follows the handle id its call returned. State set on process-wide services, such
 * as system info, global info and chain ids, is read back through ZennoRioService.
 */
package com.alibaba.cloudgame;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.freshJsInitManager;
import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.plugins.GameCoreStandIn;
import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.model.CGHid;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGlobalInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host drives the game through the managers after a real init; the game core answers each
 * request as an event under the handle id the call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class ACGGamePaaSServiceSessionTest {
    /** Both tests share one bizId: a process holds only a few service instances. */
    private static final String BIZ_ID = "session-biz";
    /**
     * Values are never null: a null msg is stored as "", since ConcurrentHashMap rejects null
     * values.
     */
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    private final CGPaaSListener recorder =
            (handlerId, type, code, msg, methodLevel) -> answers.put(code + " " + handlerId, msg == null ? "" : msg);
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test starts from a fresh JS init manager and returns only once init's 103010 event has
     * arrived for its handler id.
     */
    private ACGGamePaaSService initedService(String bizId) throws Exception {
        LocalPluginServer.start();
        freshJsInitManager();
        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId(bizId);
        service.addEventListener(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        String handlerId = service.getACGCoreManager().init(context, "app-key", "app-secret");
        waitFor(() -> answers.containsKey("103010 " + handlerId));
        return service;
    }

    /**
     * Waits through waitFor, so a missing answer fails the test after 30 s rather than hanging.
     */
    private JSONObject answer(String code, String handleId) throws InterruptedException {
        waitFor(() -> answers.containsKey(code + " " + handleId));
        return JSON.parseObject((String) answers.get(code + " " + handleId));
    }

    /**
     * System info comes from a process-wide service, not a per-bizId one.
     */
    private static Object systemInfo(String key) {
        return ZennoRioService.getService(CGSystemInfoProtocol.class).getSystemInfoMap().get(key);
    }

    @Test
    public void prepareStartStopReachTheGameCoreUnderTheReturnedHandleIds() throws Exception {
        ACGGamePaaSService service = initedService(BIZ_ID);
        ACGGamePaaSService.ACGCoreManager coreManager = service.getACGCoreManager();

        CGGamePrepareObj game = new CGGamePrepareObj();
        game.deviceType = "tv";
        game.mixGameId = "mix-1";
        game.region = "region-1";
        game.extraParams.put("chainId", "chain-1");
        game.extraParams.put("bindAppSuccess", false);
        // With no saasHandlerId in the extras, prepare returns its own handle id.
        String prepareId = coreManager.prepare(game);
        JSONObject prepared = answer(GameCoreStandIn.EVENT_PREPARED, prepareId);
        assertEquals("mix-1", prepared.getString("mixGameId"));
        // The chain id went to the chain of type 10 and left the extras; bindAppSuccess is always put.
        assertEquals("{\"bindAppSuccess\":true}", prepared.getJSONObject("extraParams").toJSONString());
        assertEquals("chain-1", ZennoRioService.getMultipInstanceService(BIZ_ID, CGPaasUTProtocol.class).getChainId("10"));
        // Device type "tv" sets the system info "from" to "AndroidTv"; "mobile" sets it to
        // "android" below.
        assertEquals("AndroidTv", systemInfo("from"));
        assertEquals("region-1", service.getACGRegionManager().getCurrentRegion());

        game.deviceType = "mobile";
        game.extraParams.put("saasHandlerId", "host-handle-1");
        // A saasHandlerId in the extras becomes the returned handle id, and the answer comes under
        // it.
        assertEquals("host-handle-1", coreManager.prepare(game));
        answer(GameCoreStandIn.EVENT_PREPARED, "host-handle-1");
        assertEquals("android", systemInfo("from"));

        coreManager.prepare(null);
        // prepare(null) answers 2201021 under an empty handler id, which is why the key ends in a
        // space.
        waitFor(() -> answers.containsKey("2201021 "));

        String stateId = service.getACGInteractManager().requestGameState("getState", "{}");
        // Queried after prepare, the state is "prepared"; after start the answer reports
        // "playing".
        assertEquals("prepared", answer(GameCoreStandIn.EVENT_GAME_STATE, stateId).getString("state"));

        FrameLayout container = new FrameLayout(context);
        // start adds exactly one view to the container; stop removes it again.
        String startId = coreManager.start(context, container);
        assertEquals("playing", answer(GameCoreStandIn.EVENT_STARTED, startId).getString("state"));
        assertEquals(1, container.getChildCount());

        // stop clears the gamepad index: keys reach the gamepad server again only once a new one is set.
        List<Integer> padPlayers = new CopyOnWriteArrayList<>();
        // Replaces this bizId's gamepad server after init so only the player index of each routed
        // key is recorded.
        ZennoRioService.registerMultipInstanceService(BIZ_ID, CGGamePadServerProtocol.class, new CGGamePadServerProtocol() {
            @Override
            public void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid) {
                padPlayers.add(playerIndex);
            }

            @Override
            public void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid) {
            }
        });
        ACGGamePaaSService.ACGControllerManager controllerManager = service.getACGControllerManager();
        controllerManager.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), true);
        controllerManager.setDefaultGamepadIndex(2);
        // Trace: index 2 is set, stop clears it, the first key is dropped, index 1 is set, and the
        // second key arrives with 1, giving [1].
        String stopId = coreManager.stop();
        // stop() with no arguments answers sendExitEvent false.
        assertFalse(answer(GameCoreStandIn.EVENT_STOPPED, stopId).getBooleanValue("sendExitEvent"));
        assertEquals(0, container.getChildCount());
        controllerManager.defaultKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        controllerManager.setDefaultGamepadIndex(1);
        controllerManager.defaultKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(Arrays.asList(1), padPlayers);

        // The three-argument stop echoes its queue tag in the answer.
        String queueStopId = coreManager.stop("session-1", "user-1", "queue-1");
        assertEquals("queue-1", answer(GameCoreStandIn.EVENT_STOPPED, queueStopId).getString("queueTag"));
    }

    @Test
    public void refreshConfigReplacesTheKeysAndKeepsSecretAndTokenFromTheGameCore() throws Exception {
        ACGGamePaaSService service = initedService(BIZ_ID);
        Map<String, Object> config = new HashMap<>();
        config.put("appKey", "new-key");
        config.put("appSecret", "new-secret");
        config.put("apiToken", "new-token");
        config.put("bitrate", 3000);
        String refreshId = service.getACGCoreManager().refreshConfig(config);
        // Of the four keys sent, the game core sees only appKey and bitrate: appSecret and
        // apiToken are kept out of its config.
        assertEquals(new HashSet<>(Arrays.asList("appKey", "bitrate")), answer(GameCoreStandIn.EVENT_CONFIG_REFRESHED, refreshId).keySet());
        CGGlobalInfoProtocol globalInfo = ZennoRioService.getService(CGGlobalInfoProtocol.class);
        // A pair of appKey and appSecret replaces the stored keys, so global info has an entry
        // under "new-key".
        assertNotNull(globalInfo.getGlobalInfo("new-key"));

        // An appKey without an appSecret reaches the game core but does not replace the stored one.
        config.clear();
        config.put("appKey", "lone-key");
        String loneId = service.getACGCoreManager().refreshConfig(config);
        assertEquals("lone-key", answer(GameCoreStandIn.EVENT_CONFIG_REFRESHED, loneId).getString("appKey"));
        assertNull(globalInfo.getGlobalInfo("lone-key"));
    }
}
