package com.calbetra.agileplugin.cge;

import java.io.File;

/**
 * Downloads a plugin file for the framework.
 */
public interface cge {
    void cga(String url, String bizId, String pluginName, cga_2 callback);

    interface cga_2 {
        void cga(File file);

        void cga(Exception e);
    }
}
