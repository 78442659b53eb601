/*
 * Runs on the Looper it is built with, so the timeout report happens on that thread; it forwards
 * install-timeout messages to the manager's reportPluginLoadFailure.
 */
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
        // Only the install timeout is handled; its obj is the bizId.
        if (msg.what == CGPluginManager.INSTALL_TIMEOUT) {
            pluginManager.reportPluginLoadFailure((String) msg.obj);
        }
    }
}
