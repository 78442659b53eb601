package com.alibaba.cloudgame.service.utils;

import android.content.Context;

/**
 * The application context that the SDK was inited with.
 */
public class ContextUtil {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
