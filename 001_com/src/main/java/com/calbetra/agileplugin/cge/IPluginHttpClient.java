package com.calbetra.agileplugin.cge;

import java.util.Map;

/**
 * Sends the framework's http requests (the update request).
 */
public interface IPluginHttpClient {
    void request(String url, Map<String, String> headers, Callback callback);

    interface Callback {
        void onSuccess(HttpResult response);

        void onFailure(Exception e);
    }
}
