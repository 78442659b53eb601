/*
 * Runs SplashScreen2Activity in two ways without assertions and prints what it chose. nativeStart
 * clears the cloud type in the app metadata and marks the privacy notice as agreed. It then
 * advances the main looper four seconds, so the overridden toMainActivity prints, and reads
 * runType from preferences. fusionStart starts the start-type server, then, for 512 and 8192 MB of
 * available data storage, builds a splash and waits for it to finish. It prints the saved start
 * type, the forced flag, runType and the next activity started.
 */
package com.lordalia.ysdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.cloudgame.ACGGamePaaSServiceInitTest;
import com.lordalia.ysdk.standin.StartTypeServerStandIn;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** Runs a game's splash: mvn -pl 001_com test -Dtest=SplashExample */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    /**
     * Overriding toMainActivity makes the native path print a line instead of opening a game
     * activity.
     */
    public static class GameSplashActivity extends SplashScreen2Activity {
        @Override
        public void toMainActivity() {
            System.out.println("game: toMainActivity() -> the native game starts");
        }
    }

    @Test
    public void nativeStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty YSDK_CLOUD_TYPE selects the native countdown path, as
        // SplashScreen2ActivityTest's native case shows.
        SplashScreen2ActivityTest.setCloudType("");
        // Without a saved agreement the privacy dialog holds the start, so agreement is saved
        // before the activity is built.
        UserInformationDialog.saveUserInformation(app, true);
        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        // Four seconds covers the countdown, which SplashScreen2ActivityTest shows ends between
        // three and four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("native start: finished=" + splash.isFinishing()
                + " runType=" + PreferenceUitl.getInstance(app).getString("runType", ""));
    }

    @Test
    public void fusionStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInformationDialog.saveUserInformation(app, true);
        System.out.println("start-type stand-in: " + StartTypeServerStandIn.start());
        for (int availableMb : new int[] {512, 8192}) {
            // Registers availableMb × 256 available blocks; at ShadowStatFs's default block size
            // of 4096 bytes that is availableMb MB, for example 512 × 256 = 131072 blocks, which
            // is 512 MB, with a total four times that.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * availableMb * 256, availableMb * 256, availableMb * 256);
            GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // The start-type answer can arrive after the looper is advanced, so finishing is
            // polled on real time.
            ACGGamePaaSServiceInitTest.waitFor(splash::isFinishing);
            // No activity may have been started, so next can be null and is checked before use.
            Intent next = shadowOf(app).getNextStartedActivity();
            PreferenceUitl preference = PreferenceUitl.getInstance(app);
            System.out.println("fusion start, " + availableMb + " MB free: startType=" + preference.getInt("host_start_type", -1)
                    + " forced=" + preference.getInt("host_is_forced", -1) + " runType=" + preference.getString("runType", "")
                    + (next == null ? "" : " started " + next.getComponent().getClassName()));
        }
    }
}
