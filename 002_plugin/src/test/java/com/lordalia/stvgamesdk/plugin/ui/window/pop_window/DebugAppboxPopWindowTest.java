/*
 * Robolectric tests of DebugAppboxPopWindow. A test shows the window over an activity's decor
 * view, takes the latest PopupWindow from the application's shadow, and reads the text of its
 * R.id.txt_dat_info view. The checks cover the size, the app's own version lines, the lines for
 * apks that are absent, and the version and path of an apk copied into the files directory.
 * DebugAppboxPopWindowExample reuses open and text.
 */
package com.lordalia.stvgamesdk.plugin.ui.window.pop_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class DebugAppboxPopWindowTest {

    /**
     * The window itself is not returned by show, so it is taken back from the shadow application
     * as the most recently shown popup.
     */
    static PopupWindow open(Activity activity) {
        new DebugAppboxPopWindow(activity).show(activity.getWindow().getDecorView());
        return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    static String text(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.txt_dat_info)).getText().toString();
    }

    @Test
    public void showsAppVersionAndMissingApks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopupWindow popup = open(activity);

        assertTrue(popup.isShowing());
        // The expected size is 0.7 of the real screen, truncated to int; a 1000-pixel-wide screen
        // gives 700.
        assertEquals((int) (DensityUtil.getRealScreenWidthOfPx(activity) * 0.7f), popup.getWidth());
        assertEquals((int) (DensityUtil.getRealScreenHeightOfPx(activity) * 0.7f), popup.getHeight());
        String text = text(popup);
        // The app's own version lines are expected to read 100 and 1.0.0.
        assertTrue(text, text.contains("【 AppVersionCode 】==【 100 】\n【 AppVersionName 】==【 1.0.0 】\n"));
        // An apk that is not present shows code 0, name null and the "不存在" marker as its path.
        assertTrue(text, text.contains("【 AppPlatformCode 】==【 0 】\n【 AppPlatformName 】==【 null 】\n【 AppPlatformPath 】==【 不存在 】"));
        assertTrue(text, text.contains("【 AppZennoRioPath 】==【 不存在 】"));
    }

    @Test
    public void showsAnInstalledApksVersionAndPath() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The window is expected to find the native apk under this name in the files directory.
        File apk = new File(activity.getFilesDir(), "dex_native_game.apk");
        // REPLACE_EXISTING lets the copy succeed when the file is left over from an earlier run.
        Files.copy(new File("target/test-apk/native_game.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);

        String text = text(open(activity));
        // The code 7, the name 7.1.0 and the absolute path must all come from the copied apk.
        assertTrue(text, text.contains("【 AppNativeCode 】==【 7 】\n【 AppNativeName 】==【 7.1.0 】\n【 AppNativePath 】==【 "
                + apk.getAbsolutePath() + " 】"));
    }
}
