package com.calbetra.agileplugin.cge;

import java.io.File;

/**
 * Downloads a plugin file for the framework.
 */
public interface IPluginDownloader {
    void download(String url, String bizId, String pluginName, Callback callback);

    interface Callback {
        void onSuccess(File file);

        void onFailure(Exception e);
    }
}
