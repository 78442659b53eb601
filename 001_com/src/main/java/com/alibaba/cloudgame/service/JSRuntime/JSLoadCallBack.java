package com.alibaba.cloudgame.service.JSRuntime;

/**
 * Result of loading the SDK's JS into its runtime.
 */
public interface JSLoadCallBack {
    void onLoadFail();

    void onLoadSuccess();
}
