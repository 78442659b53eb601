/*
 * Tests SplashScreen2Activity through a subclass that counts toMainActivity calls; every test but
 * the privacy one starts with the privacy notice agreed. With an empty YSDK_CLOUD_TYPE, the splash
 * counts down and calls toMainActivity. The fusion tests keep the manifest's cloud type and make
 * the splash query the start-type URL. A cloud answer starts com.lordalia.MainActivity, an empty
 * response falls back to the native countdown, and a failed connection shows a retry dialog. The
 * runType preference records which path was taken.
 */
package com.lordalia.ysdk.activity;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.standin.StartTypeServerStandIn;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.window.YTSTipsDialog;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreen2ActivityTest {

    public static class GameSplash extends SplashScreen2Activity {
        /**
         * Counting calls instead of opening a game lets each test assert exactly one call at the
         * expected time, or none.
         */
        int toMainCount;

        @Override
        public void toMainActivity() {
            toMainCount++;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInformationDialog.saveUserInformation(app, true);
    }

    /**
     * Writes the value into the package info Robolectric holds, so the activity reads it as
     * manifest metadata; SplashExample reuses this package-private helper.
     */
    static void setCloudType(String cloudType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("YSDK_CLOUD_TYPE", cloudType);
    }

    @Test
    public void nativeStartReachesToMainActivityAfterCountdown() throws Exception {
        setCloudType("");
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(com.xy51.zygame.qyzl.R.id.iv_splash_view).getVisibility());

        // At three seconds nothing has fired, and one more second brings the call, so the
        // countdown ends between three and four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, splash.toMainCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, splash.toMainCount);
        assertTrue(splash.isFinishing());
        assertEquals("nativeApp", PreferenceUitl.getInstance(app).getString("runType", ""));
    }

    @Test
    public void fusionStartWithCloudAnswerStartsMainActivity() throws Exception {
        // The data directory reports 1000 blocks in total, with 100 free and 100 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        StartTypeServerStandIn.start();
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(splash::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lordalia.MainActivity", next.getComponent().getClassName());
        // The extra's default in this read is true, so only an explicit false passes.
        assertFalse(next.getBooleanExtra("showSplash", true));
        assertEquals("cloud", PreferenceUitl.getInstance(app).getString("runType", ""));
        // The cloud path starts MainActivity itself and never calls toMainActivity.
        assertEquals(0, splash.toMainCount);
    }

    @Test
    public void fusionStartWithAnEarlyUnreadableAnswerStartsNativelyAfterCountdown() throws Exception {
        // The server listens on an ephemeral loopback port and answers 200 with no body, giving
        // the splash a response it cannot parse.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/start/type", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ApiConstant.GET_START_TYPE = "http://127.0.0.1:" + server.getAddress().getPort() + "/start/type";
            GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
            // The answer reaches the main looper before the countdown ends.
            for (int turn = 0; turn < 500 && shadowOf(Looper.getMainLooper()).isIdle(); turn++) {
                Thread.sleep(20);
            }
            // Runs the posted answer without moving the clock, so it is handled before the
            // countdown ends, and toMainActivity must not have run yet.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, splash.toMainCount);
            // After the unreadable answer the native countdown still runs, ending in one
            // toMainActivity call and runType "nativeApp".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(1, splash.toMainCount);
            assertEquals("nativeApp", PreferenceUitl.getInstance(app).getString("runType", ""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void privacyDialogHoldsStartUntilAgreed() throws Exception {
        setCloudType("");
        UserInformationDialog.saveUserInformation(app, false);
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof UserInformationDialog && privacy.isShowing());

        // Ten seconds is well past the countdown, and no call is made, so the open dialog holds
        // the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, splash.toMainCount);
        privacy.findViewById(com.xy51.zygame.qyzl.R.id.bt_information_agree).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing saves the choice and closes the dialog, and the countdown starts only then, so
        // four more seconds bring toMainActivity.
        assertTrue(UserInformationDialog.informationAgree(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, splash.toMainCount);
    }

    @Test
    public void failedStartTypeRequestShowsRetryDialog() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        // Binding an ephemeral port and closing it at once gives a port with nothing listening, so
        // the start-type request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConstant.GET_START_TYPE = "http://127.0.0.1:" + closed.getLocalPort() + "/start/type";
        }
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YTSTipsDialog);
        Dialog retry = ShadowDialog.getLatestDialog();
        // The retry dialog stays up past the countdown, and the splash keeps running instead of
        // falling back to the native start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(retry.isShowing());
        assertFalse(splash.isFinishing());

        // The server is started before go-on is clicked, so the retried request gets a cloud
        // answer, the splash finishes and MainActivity is started.
        StartTypeServerStandIn.start();
        retry.findViewById(com.xy51.zygame.qyzl.R.id.btn_go_on).performClick();
        assertFalse(retry.isShowing());
        waitFor(splash::isFinishing);
        assertEquals("com.lordalia.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
