/*
 * Gathers device and app facts into one string-keyed map for reporting. The constructor fills the
 * static values: a normalized device model, brand, API level, device type, OS version, package
 * name and a connectivity flag of "1" or "0". fillDynamicInfo adds carrier, resolution, dpi and
 * access type, and a second call overwrites those same keys. getParams returns the live map, so
 * holders of it also see entries added later.
 */
package com.alibaba.cloudgame.base.global;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.cloudgame.base.utils.NetworkUtil;
import com.alibaba.cloudgame.service.utils.SystemPropertyUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {
    private String deviceModel = null;
    /**
     * Values mix Strings with the Integer dpi, hence Object.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public DeviceInfoCollector(Context context) {
        if (deviceModel == null) {
            deviceModel = Build.MODEL;
            // Falls back to the ro.product.model property when Build.MODEL is empty or "unknown";
            // that property's "" default can leave the model empty.
            if (TextUtils.isEmpty(deviceModel) || "unknown".equalsIgnoreCase(deviceModel)) {
                deviceModel = SystemPropertyUtil.getSystemProperty("ro.product.model", "");
            }

            // Some TV model strings get another system property appended after "_prefix_". For
            // example, a matched model whose ro.product.device is "abc" becomes the model followed
            // by "_prefix_abc".
            if ("VIDAA_TV".equalsIgnoreCase(deviceModel)) {
                deviceModel += "_prefix_" + SystemPropertyUtil.getSystemProperty("ro.product.device", "");
            } else if ("FFALCON Android TV".equalsIgnoreCase(deviceModel)
                    || "TCL Android TV".equalsIgnoreCase(deviceModel)) {
                String versionId = SystemPropertyUtil.getSystemProperty("ro.hardware.version_id", "");
                // Uses ro.build.id when the version id property is empty. Both may be empty, which
                // leaves the model ending in "_prefix_".
                if (TextUtils.isEmpty(versionId)) {
                    versionId = SystemPropertyUtil.getSystemProperty("ro.build.id", "");
                }
                deviceModel += "_prefix_" + versionId;
            } else if ("长虹智能电视".equalsIgnoreCase(deviceModel)
                    || "ChangHong Android TV".equalsIgnoreCase(deviceModel)) {
                String buildId = SystemPropertyUtil.getSystemProperty("ro.build.id", "");
                // Unlike the branches above, this one replaces the model instead of appending to
                // it.
                deviceModel = "changhong_prefix_" + buildId;
            }
        }
        params.put("device_model", deviceModel);
        params.put("brand", Build.BRAND);
        params.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device_type", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        PackageInfo packageInfo = null;
        // A lookup failure is printed and leaves packageInfo null, so package_name becomes "" and
        // construction still completes.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("package_name", packageInfo != null ? packageInfo.packageName : "");
        params.put("network_access", NetworkUtil.isNetworkConnected(context) ? "1" : "0");
    }

    public void fillDynamicInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = "unknow";
        // Reads the operator name only when READ_PHONE_STATE is granted; otherwise "unknow" is
        // stored.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            operatorName = tm.getNetworkOperatorName();
        }
        params.put("carrier", operatorName);
        String sWidth = "";
        String sHeight = "";
        int width = 0;
        int height = 0;
        // From API 17, getRealSize gives the full display size; older versions fall back to
        // DisplayMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
            height = point.y;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        // Orders the sides as larger by smaller, so a 1080 by 1920 portrait reading gives
        // "1920x1080". A zero or negative side stores an empty resolution.
        if (width > 0 && height > 0) {
            sWidth = String.valueOf(Math.max(width, height));
            sHeight = String.valueOf(Math.min(width, height));
        }
        params.put("resolution", width > 0 && height > 0 ? sWidth + "x" + sHeight : "");
        // Stored as an int, not a String like the other entries.
        params.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
        params.put("access", NetworkUtil.getNetworkAccessType(context));
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
