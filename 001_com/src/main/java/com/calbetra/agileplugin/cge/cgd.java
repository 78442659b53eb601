package com.calbetra.agileplugin.cge;

/**
 * Holds the downloader and the http client that the host registers.
 */
public class cgd {
    private static volatile cge downloader;
    private static volatile cgf httpClient;

    public static void cga(cge pluginDownloader) {
        downloader = pluginDownloader;
    }

    public static void cga(cgf client) {
        httpClient = client;
    }

    public static cge getDownloader() {
        return downloader;
    }

    public static cgf getHttpClient() {
        return httpClient;
    }
}
