/*
 * Receives the DNS resolve reply for a pending plugin download, then starts that download through
 * the manager's pluginDownloader. On a reply it parses a DnsResponse, stamps it with the current
 * date and saves it as JSON under the PLUGIN_DNS preference; a parse error is printed and ignored.
 * The failure path also goes on to download, so a failed DNS lookup still leads to fetching the
 * plugin.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.cge.IPluginDownloader;

class DnsLoadCallback extends HttpCallbacks.StringCallback {
    final DnsDownloader owner;
    final String url;
    final String bizId;
    final String pluginName;
    final IPluginDownloader.Callback callback;

 DnsLoadCallback(DnsDownloader downloader, String loadUrl, String loadBizId, String pluginName, IPluginDownloader.Callback loadCallback) {
     owner = downloader;
     url = loadUrl;
     bizId = loadBizId;
     this.pluginName = pluginName;
     callback = loadCallback;
 }

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        try {
            LogUtil.e("CGPluginManager", "setDownloader.load.onResponse,response=" + response);
            owner.pluginManager.dnsResponse = JSONObject.parseObject(response, DnsResponse.class);
            if (owner.pluginManager.dnsResponse != null) {
                // The stamp records when this result was fetched.
                owner.pluginManager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                StorageTools.savePreference(owner.pluginManager.mContext, "PLUGIN_DNS", JSONObject.toJSONString(owner.pluginManager.dnsResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.pluginManager.pluginDownloader.download(url, bizId, pluginName, callback);
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        // dnsResponse stays null here, so the next download asks for DNS again.
        owner.pluginManager.pluginDownloader.download(url, bizId, pluginName, callback);
        LogUtil.e("CGPluginManager", "setDownloader.load.onFailure,code=" + code + ",errorMessage=" + errorMessage);
    }
}
