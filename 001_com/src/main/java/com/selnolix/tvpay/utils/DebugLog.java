/*
 * Reads two device identifiers, the build serial and the current Wi-Fi connection's MAC, and
 * forwards debug messages to Logger, turning any object into text with String.valueOf.
 */
package com.selnolix.tvpay.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DebugLog {

    public static String getDeviceId(Context context) {
        return Build.SERIAL;
    }

    public static String getWifiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static void log(String tag, Object msg) {
        Logger.debug(tag, String.valueOf(msg));
    }
}
