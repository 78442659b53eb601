/*
 * Drives one SDK instance through a whole game session and prints each event instead of asserting
 * on it. The listener is added before init and records every event as "code handlerId". Each core
 * call (init, prepare, start, the game-state request and stop) returns a handler id. The next step
 * waits with waitFor until an event carrying that id arrives, so each call starts only after the
 * previous one has been answered. Key presses sit between start and the state request and are not
 * awaited.
 */
package com.alibaba.cloudgame;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.plugins.GameCoreStandIn;
import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.alibaba.cloudgame.service.model.CGHid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * README example: inits the SDK against the local plugin stand-ins, then prepares, starts, plays a
 * few gamepad keys, asks the game state and stops, printing every event the game core answers with.
 * Run: mvn -B test -pl 001_com -Dtest=GameSessionExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionExample {

    @Test
    public void run() throws Exception {
        // start() returns the port, which is printed so the run shows where plugins are served
        // from.
        System.out.println("local plugin server on port " + LocalPluginServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // The listener appends to this list while waitFor polls it, possibly from another thread,
        // so a copy-on-write list is used.
        List<String> events = new CopyOnWriteArrayList<>();
        ACGGamePaaSService service = ACGGamePaaSService.instanceWithBizId("example-biz");
        service.addEventListener((handlerId, type, code, msg, methodLevel) -> {
            System.out.println(methodLevel + " type=" + type + " code=" + code + " handlerId=" + handlerId + " msg=" + msg);
            // Pairing the code with the handler id lets a wait match the answer to one specific
            // call, not to any event that happens to share the code.
            events.add(code + " " + handlerId);
        });
        String initId = service.getACGCoreManager().init(context, "example-app-key", "example-app-secret");
        // Prepare is not issued until the init call's own handler id comes back with code 103010.
        waitFor(() -> events.contains("103010 " + initId));

        CGGamePrepareObj game = new CGGamePrepareObj();
        game.deviceType = "tv";
        game.mixGameId = "example-game";
        String prepareId = service.getACGCoreManager().prepare(game);
        waitFor(() -> events.contains(GameCoreStandIn.EVENT_PREPARED + " " + prepareId));
        // The FrameLayout is built on the same application context that start receives.
        String startId = service.getACGCoreManager().start(context, new FrameLayout(context));
        waitFor(() -> events.contains(GameCoreStandIn.EVENT_STARTED + " " + startId));

        ACGGamePaaSService.ACGControllerManager controller = service.getACGControllerManager();
        // Both settings are made before any key is sent: physical HID input is turned on, and
        // gamepad index 0 is set as the default.
        controller.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), true);
        controller.setDefaultGamepadIndex(0);
        // Each key gets a down event followed by an up event: button A first, then D-pad left.
        for (int keyCode : new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_LEFT}) {
            controller.defaultKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            controller.defaultKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        // The state request is made while the session is still running, and stop waits until its
        // answer has been seen.
        String stateId = service.getACGInteractManager().requestGameState("getState", "{}");
        waitFor(() -> events.contains(GameCoreStandIn.EVENT_GAME_STATE + " " + stateId));
        String stopId = service.getACGCoreManager().stop();
        waitFor(() -> events.contains(GameCoreStandIn.EVENT_STOPPED + " " + stopId));
    }
}
