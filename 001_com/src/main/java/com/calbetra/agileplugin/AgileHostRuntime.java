package com.calbetra.agileplugin;

import android.content.Context;

/**
 * The host app the plugins run in; its private files and preferences hold the installed plugins.
 */
public class AgileHostRuntime {
    private static volatile Context hostContext;

    public static void init(Context context) {
        hostContext = context;
    }

    static Context getContext() {
        return hostContext;
    }
}
