/*
 * HTTP client for the plugin framework that sends each request through requestWithIp, using the IP
 * the manager holds for the url. If no DNS result exists yet, it first loads one and lets
 * HttpLoadCallback send the request.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpLoader;
import com.calbetra.agileplugin.cge.IPluginHttpClient;

import java.util.Map;

class HttpDownloader implements IPluginHttpClient {
    final CGPluginManager pluginManager;
    HttpDownloader(CGPluginManager pm) {
        pluginManager = pm;
    }

    @Override
    public void request(String url, Map<String, String> headers, IPluginHttpClient.Callback callback) {
        if (pluginManager.dnsResponse == null) {
            String dnsUrl = LogUtil.getSystemProperty("debug.ac.game.paas.dns_url", "https://203.0.113.10/YOUR_ACCOUNT_ID/resolve?host=download.vendor.example,upgrade.partner-one.example,upgrade.partner-two.example");
            HttpLoader.load(dnsUrl, new HttpLoadCallback(this, url, headers, callback));
        } else {
            //使用dns访问具体下载的地址
            pluginManager.requestWithIp(url, pluginManager.getCachedIp(url), headers, callback);
        }
    }
}
