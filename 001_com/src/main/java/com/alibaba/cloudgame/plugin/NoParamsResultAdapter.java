/*
 * Behaves exactly like ClientResultAdapter, under a separate type name.
 */
package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.cge.IPluginHttpClient;

class NoParamsResultAdapter extends ClientResultAdapter {
    NoParamsResultAdapter(CGPluginManager pm, IPluginHttpClient.Callback resultCallback) {
        super(pm, resultCallback);
    }
}
