/*
 * Plugin downloader that makes sure a DNS result exists before downloading. Without one it fetches
 * one first and hands the download to DnsLoadCallback; otherwise it passes the call straight to
 * the manager's pluginDownloader.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpLoader;
import com.calbetra.agileplugin.cge.IPluginDownloader;

class DnsDownloader implements IPluginDownloader {
    final CGPluginManager pluginManager;
    DnsDownloader(CGPluginManager pm) {
        pluginManager = pm;
    }

    @Override
    public void download(String url, String bizId, String pluginName, IPluginDownloader.Callback callback) {
        if (pluginManager.dnsResponse == null) {
            // A system property can override the resolve URL; if it is not set, the built-in
            // default is used.
            String dnsUrl = LogUtil.getSystemProperty("debug.ac.game.paas.dns_url", "https://203.0.113.10/YOUR_ACCOUNT_ID/resolve?host=download.vendor.example,upgrade.partner-one.example,upgrade.partner-two.example");
            HttpLoader.load(dnsUrl, new DnsLoadCallback(this, url, bizId, pluginName, callback));
        } else {
            //已有DNS结果，直接下载
            pluginManager.pluginDownloader.download(url, bizId, pluginName, callback);
        }
    }
}
