package com.alibaba.cloudgame.common;

import android.content.Context;

/**
 * The SDK's thread settings, inited with the application context when the threadContextEnabled
 * feature is on.
 */
public class ThreadContext {
    private static final ThreadContext INSTANCE = new ThreadContext();
    private Context context;

    public static ThreadContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
