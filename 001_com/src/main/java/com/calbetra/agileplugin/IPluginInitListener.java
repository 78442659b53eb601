package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.PluginInstallInfo;

/**
 * Hears how one install of a plugin ends, on the main thread.
 */
public interface IPluginInitListener {
    void onInitSuccess(PluginInstallInfo pluginInfo);

    void onInitFailure(PluginInstallInfo pluginError);

    void onInitSuspend(PluginInstallInfo pluginInfo);
}
