package com.alibaba.cloudgame.service.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Reads Android system properties. When the Android value is empty (unset), the Java system
 * property of the same name is read, so that runs and tests can set debug.ac.game.paas.* values
 * with System.setProperty or -D.
 */
public class SystemPropertyUtil {

    public static String getSystemProperty(String key, String defaultValue) {
        String value = SystemProperties.get(key);
        if (TextUtils.isEmpty(value)) {
            return System.getProperty(key, defaultValue);
        }
        return value;
    }
}
