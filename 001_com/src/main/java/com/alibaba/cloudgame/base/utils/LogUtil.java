/*
 * Each log call looks up the CGLogProtocol anew, so output switches to it as soon as one is
 * registered, with no restart. getSystemProperty only forwards to SystemPropertyUtil.
 */
package com.alibaba.cloudgame.base.utils;

import android.util.Log;

import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;
import com.alibaba.cloudgame.service.utils.SystemPropertyUtil;

/**
 * The SDK's log calls. They go to the CGLogProtocol registered in ZennoRioService, under the tag
 * "ACG" with the caller's tag as sub tag; before one is registered, straight to android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "ACG";

    public static void d(String tag, String msg) {
        // With a protocol, the caller's tag becomes the sub tag under "ACG"; the fallback writes
        // under the caller's tag alone, so those lines lack the common tag.
        CGLogProtocol logProtocol = ZennoRioService.getService(CGLogProtocol.class);
        if (logProtocol != null) {
            logProtocol.d(TAG, tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        CGLogProtocol logProtocol = ZennoRioService.getService(CGLogProtocol.class);
        if (logProtocol != null) {
            logProtocol.e(TAG, tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    /**
     * The Throwable goes along on both paths, so its stack trace is kept whether or not a protocol
     * is registered.
     */
    public static void e(String tag, String msg, Throwable t) {
        CGLogProtocol logProtocol = ZennoRioService.getService(CGLogProtocol.class);
        if (logProtocol != null) {
            logProtocol.e(TAG, tag, msg, t);
        } else {
            Log.e(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        CGLogProtocol logProtocol = ZennoRioService.getService(CGLogProtocol.class);
        if (logProtocol != null) {
            logProtocol.i(TAG, tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        return SystemPropertyUtil.getSystemProperty(key, defaultValue);
    }
}
