package com.alibaba.cloudgame.service.JSRuntime;

/**
 * The engine that runs the SDK's JS: QuickJS or a WebView. getDesc is the value kept under
 * getJSRuntimeKey() in the init and extend parameters.
 */
public enum CGJSRuntimeType {
    QUICKJS("quickjs"),
    WEBVIEW("webview");

    private final String desc;

    CGJSRuntimeType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public static String getJSRuntimeKey() {
        return "jsRuntimeType";
    }
}
