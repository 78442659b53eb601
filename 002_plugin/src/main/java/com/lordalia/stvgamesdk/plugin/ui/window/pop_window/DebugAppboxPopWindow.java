/*
 * Builds a debug popup listing the host app's version code and name, then the version code,
 * version name and path of three archive files kept in the app's private files directory under a
 * "dex_" prefix. onCreatePopWindowConfig sizes the window to 70% of the real screen in each
 * dimension. onCreateView inflates the layout and grabs the text view, then init fills it in one
 * pass. For each file, getAppVersion resolves the location with getAppFile and parses the archive
 * through getAppInfo.
 */
package com.lordalia.stvgamesdk.plugin.ui.window.pop_window;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.Utils;

import java.io.File;

@SuppressWarnings("ALL")
public class DebugAppboxPopWindow extends BasePopWindow {

    /**
     * Prepended to each archive name below, so the platform file is looked up as
     * "dex_YTSAppPlatform.apk".
     */
    public static final String APK_GENERATE_NAME_PREFIX = "dex_";
    public static final String KEY_APK_PLATFORM_NAME = "YTSAppPlatform.apk";
    public static final String KEY_APK_GAME_NAME = "native_game.apk";
    public static final String KEY_APK_CLOUD_GAME_NAME = "cloud_stream_game.apk";

    /**
     * Assigned in onCreateView just before init runs; init writes to it, so that order must hold.
     */
    private TextView txt_dat_info;

    public DebugAppboxPopWindow(Context context) {
        super(context);
    }

    @Override
    public PopWindowConfig onCreatePopWindowConfig() {
        PopWindowConfig config = new PopWindowConfig();
        config.setBkgColor(getContext().getResources().getColor(R.color.Grey_Material_Design_600_saturation));
        config.setAnimationStyle(R.style.DefaultPopWindowsStyle);
        config.setCancelByKeyBack(true);
        config.setEnterAndExitWithAnimation(true);

        int windowsWidth = DensityUtil.getRealScreenWidthOfPx(getContext());
        int windowsHeight = DensityUtil.getRealScreenHeightOfPx(getContext());
        // The cast truncates: a 1920x1080 screen gives a 1344 px wide, 756 px high window.
        config.setHeight((int) (windowsHeight * 0.7f));
        config.setWidth((int) (windowsWidth * 0.7f));
        config.setOutsideTouchable(true);

        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // With no parent passed, the layout_* attributes of the layout's root are not applied.
        View rootView = inflater.inflate(R.layout.pop_window_dat_debug, null);
        txt_dat_info = rootView.findViewById(R.id.txt_dat_info);
        init();
        return rootView;
    }

    /**
     * Each getAppVersion call resolves and parses its file again, so every archive is parsed three
     * times per popup; blank lines separate the four blocks.
     */
    private void init() {
        StringBuilder stringBuilder = new StringBuilder();

        appendKeyValue(stringBuilder, "AppVersionCode", Utils.appVersionCode(getContext()));
        appendKeyValue(stringBuilder, "AppVersionName", Utils.appVersionName(getContext()));
        stringBuilder.append("\n");

        // A missing file yields an empty PackageInfo, so this prints 0 and the name prints as
        // "null".
        appendKeyValue(stringBuilder, "AppPlatformCode", getAppVersion(KEY_APK_PLATFORM_NAME).second.versionCode);
        appendKeyValue(stringBuilder, "AppPlatformName", getAppVersion(KEY_APK_PLATFORM_NAME).second.versionName);
        appendKeyValue(stringBuilder, "AppPlatformPath", getAppVersion(KEY_APK_PLATFORM_NAME).first);
        stringBuilder.append("\n");

        appendKeyValue(stringBuilder, "AppNativeCode", getAppVersion(KEY_APK_GAME_NAME).second.versionCode);
        appendKeyValue(stringBuilder, "AppNativeName", getAppVersion(KEY_APK_GAME_NAME).second.versionName);
        appendKeyValue(stringBuilder, "AppNativePath", getAppVersion(KEY_APK_GAME_NAME).first);
        stringBuilder.append("\n");

        appendKeyValue(stringBuilder, "AppZennoRioCode", getAppVersion(KEY_APK_CLOUD_GAME_NAME).second.versionCode);
        appendKeyValue(stringBuilder, "AppZennoRioName", getAppVersion(KEY_APK_CLOUD_GAME_NAME).second.versionName);
        appendKeyValue(stringBuilder, "AppZennoRioPath", getAppVersion(KEY_APK_CLOUD_GAME_NAME).first);

        txt_dat_info.setText(stringBuilder);
    }

    /**
     * Both branches return a non-null PackageInfo, so init can read versionCode and versionName
     * without a check.
     */
    public Pair<String, PackageInfo> getAppVersion(String fileName) {
        File file = getAppFile(getContext(), fileName);
        if (file.exists()) {
            PackageInfo appInfo = getAppInfo(getContext(), file.getAbsolutePath());
            // A file that does not parse as an archive prints like an absent one: code 0, name null.
            return new Pair<String, PackageInfo>(file.getAbsolutePath(), appInfo != null ? appInfo : new PackageInfo());
        } else {
            // A fixed text takes the place of the path when the file is absent.
            return new Pair<>("不存在", new PackageInfo());
        }
    }

    public PackageInfo getAppInfo(Context context, String filePath) {
        // getPackageArchiveInfo returns null for a file it cannot parse; getAppVersion substitutes
        // an empty PackageInfo.
        return context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
    }

    public File getAppFile(Context context, String fileName) {
        return new File(context.getFilesDir(), APK_GENERATE_NAME_PREFIX + fileName);
    }


    /**
     * The value goes through string concatenation, so a null prints as "null" and an int as
     * decimal; each pair takes one line.
     */
    private void appendKeyValue(StringBuilder stringBuilder, String key, Object value) {
        stringBuilder.append("【 " + key + " 】" + "==" + "【 " + value + " 】");
        stringBuilder.append("\n");
    }


}
