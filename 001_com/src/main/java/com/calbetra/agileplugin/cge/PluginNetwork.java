/*
 * Static holders for the downloader and http client that AgilePluginManager's requestUpdate and
 * download call.
 */
package com.calbetra.agileplugin.cge;

/**
 * Holds the downloader and the http client that the host registers.
 */
public class PluginNetwork {
    /**
     * Volatile, so the install worker sees values set on another thread; both must be set before
     * the first install.
     */
    private static volatile IPluginDownloader downloader;
    private static volatile IPluginHttpClient httpClient;

    public static void setDownloader(IPluginDownloader pluginDownloader) {
        downloader = pluginDownloader;
    }

    public static void setHttpClient(IPluginHttpClient client) {
        httpClient = client;
    }

    public static IPluginDownloader getDownloader() {
        return downloader;
    }

    public static IPluginHttpClient getHttpClient() {
        return httpClient;
    }
}
