/*
 * Process-wide holder of the SDK settings, the payment result listener and one activity callback.
 * init stores the first two, and onActivityResult is passed to the callback only when one has been
 * set; otherwise the result is dropped.
 */
package com.lordalia.pay.virtual;

import android.content.Intent;

public class XYSDK {
    private static XYSDK instance;
    private SDKParams sdkParams;
    private IXYSDKListener listener;
    private IActivityListener activityCallback;

    private XYSDK() {
    }

    public static XYSDK getInstance() {
        if (instance == null) {
            instance = new XYSDK();
        }
        return instance;
    }

    /**
     * Calling init again replaces both values, and until init runs both getters return null.
     */
    public void init(SDKParams sdkParams, IXYSDKListener listener) {
        this.sdkParams = sdkParams;
        this.listener = listener;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public IXYSDKListener getListener() {
        return listener;
    }

    public void setActivityCallback(IActivityListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
