/*
 * Reads the host app's version name, version code and current process name from the platform, and
 * builds handle id strings from the clock and a shared counter. Lookups that find nothing fall
 * back to "", 0 or the package name instead of throwing.
 */
package com.alibaba.cloudgame.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App facts and the handle ids that the SDK's API returns.
 */
public class CloudGameUtils {
    /**
     * Shared by all threads; the atomic increment gives each call its own number without locking.
     */
    private static final AtomicInteger HANDLE_SEQUENCE = new AtomicInteger();

    /**
     * A handle id: the time to the millisecond followed by a sequence number, so that ids made in
     * the same millisecond differ, e.g. "20261217221837123-0001".
     */
    public static String getTimeStampFormatTimeString() {
        // A new SimpleDateFormat is made per call because one instance must not be shared across
        // threads; Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // The counter is taken modulo 10000 to fit four digits, so the 10000th call gets "0000"
        // and the 10001st gets "0001".
        return String.format(Locale.US, "%s-%04d", time, HANDLE_SEQUENCE.incrementAndGet() % 10000);
    }

    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // When no running process matches this pid, or the list is unavailable, the package name
        // stands in.
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
