package com.calbetra.agileplugin.cgg;

import com.calbetra.agileplugin.entity.PluginUpdateInfo;

/**
 * Hears, on the main thread, that a plugin file was installed or could not be.
 */
public interface IPluginUpdateListener {
    void onUpdateSuccess(PluginUpdateInfo pluginUpdateInfo);

    void onUpdateFailure(PluginUpdateInfo pluginUpdateInfo);
}
