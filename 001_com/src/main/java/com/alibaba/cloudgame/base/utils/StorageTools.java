/*
 * Reads and writes the app-private "cloudgame_paas_sdk" preferences file through any Context.
 */
package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in one SharedPreferences file. A missing string reads as "".
 */
public class StorageTools {
    private static final String PREFERENCE_NAME = "cloudgame_paas_sdk";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        // defaultValue comes back only when the key is missing; a key saved as another type makes
        // getInt throw ClassCastException.
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void savePreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a failed disk
        // write is never reported.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
