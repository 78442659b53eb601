package com.alibaba.cloudgame.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PluginMessageHandler extends Handler {
    final CGPluginManager pluginManager;

    PluginMessageHandler(CGPluginManager pm, Looper loop) {
        super(loop);
        pluginManager = pm;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only what 99 is handled, and its obj must be the plugin name String or the cast fails.
        if (msg.what == 99) {
            pluginManager.reportPluginLoadFailure((String) msg.obj);
        }
    }
}
