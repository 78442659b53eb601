/*
 * Completes an HTTP request that had to wait for DNS. On a reply it parses a DnsResponse, stamps
 * it with the current date and saves it as JSON under PLUGIN_DNS, printing and ignoring any parse
 * error. It then sends the request with the IP cached for the url. On failure it logs and sends
 * the request anyway with an empty IP, so the request still goes out when DNS cannot be loaded.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.cge.IPluginHttpClient;

import java.util.Map;

class HttpLoadCallback
        extends HttpCallbacks.StringCallback {
    final HttpDownloader owner;
    final String url;
    /**
     * Raw Map, passed unchanged to requestWithIp.
     */
    final Map headers;
    final IPluginHttpClient.Callback callback;

 HttpLoadCallback(HttpDownloader downloader, String loadUrl, Map loadHeaders, IPluginHttpClient.Callback loadCallback) {
     owner = downloader;
     url = loadUrl;
     headers = loadHeaders;
     callback = loadCallback;
 }

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        LogUtil.e("CGPluginManager", "setHttpClient.load.onResponse=" + response);

        try {
            owner.pluginManager.dnsResponse = JSONObject.parseObject(response, DnsResponse.class);
            if (owner.pluginManager.dnsResponse != null) {
                owner.pluginManager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                StorageTools.savePreference(owner.pluginManager.mContext, "PLUGIN_DNS", JSONObject.toJSONString(owner.pluginManager.dnsResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.pluginManager.requestWithIp(url, owner.pluginManager.getCachedIp(url), headers, callback);
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        LogUtil.e("CGPluginManager", "setHttpClient.load.onFailure,code=" + code + ",errorMessage=" + errorMessage);
        owner.pluginManager.requestWithIp(url, "", headers, callback);
    }
}
