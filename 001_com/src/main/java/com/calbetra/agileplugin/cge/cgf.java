package com.calbetra.agileplugin.cge;

import java.util.Map;

/**
 * Sends the framework's http requests (the update request).
 */
public interface cgf {
    void cga(String url, Map<String, String> headers, cga_2 callback);

    interface cga_2 {
        void cga(cgg response);

        void cga(Exception e);
    }
}
