package com.lordalia;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.ACGGamePaaSServiceInitTest;
import com.alibaba.cloudgame.plugins.GameCoreStandIn;
import com.alibaba.cloudgame.plugins.LocalPluginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * README example: starts com.lordalia.MainActivity under Robolectric with the plugin stand-ins that the local plugin
 * server hands out, and prints every event the SDK sends to its listeners until the game has started and stopped.
 * Run: mvn -B test -pl 001_com -Dtest=MainActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {

    @Test
    public void run() throws Exception {
        System.out.println("local plugin server on port " + LocalPluginServer.start());
        List<String> codes = new CopyOnWriteArrayList<>();
        ACGGamePaaSService.addListener((handlerId, type, code, msg, methodLevel) -> {
            System.out.println(methodLevel + " type=" + type + " code=" + code + " handlerId=" + handlerId + " msg=" + msg);
            codes.add(code);
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ACGGamePaaSServiceInitTest.waitFor(() -> codes.contains(GameCoreStandIn.EVENT_STARTED));
        controller.destroy();
        ACGGamePaaSServiceInitTest.waitFor(() -> codes.contains(GameCoreStandIn.EVENT_STOPPED));
    }
}
