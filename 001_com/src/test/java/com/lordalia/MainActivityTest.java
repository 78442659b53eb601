/*
 * Starts the local plugin server, calls freshJsInitManager and launches MainActivity. It then
 * waits until the activity's container holds exactly one child view, destroys the activity and
 * waits for the container to empty. The child appearing and then disappearing is the only signal
 * the test uses that the game started and then stopped.
 */
package com.lordalia;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.alibaba.cloudgame.ACGGamePaaSServiceInitTest;
import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.xy51.zygame.qyzl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheGameInItsContainerOnceTheSdkIsInitedAndStopsOnDestroy() throws Exception {
        LocalPluginServer.start();
        ACGGamePaaSServiceInitTest.freshJsInitManager();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FrameLayout container = controller.get().findViewById(R.id.container);
        ACGGamePaaSServiceInitTest.waitFor(() -> container.getChildCount() == 1);

        controller.destroy();
        ACGGamePaaSServiceInitTest.waitFor(() -> container.getChildCount() == 0);
    }
}
