package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;

/**
 * Runs on the looper passed in. Only message 200, the preload timeout, is handled; any other
 * message is ignored.
 */
class HotFixHandler extends Handler {
    final JsInitManager this$0;

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 预加载JS超时，降级加载内置JS
        if (message.what == 200) {
            String cacheVer = StorageTools.getPreference(this$0.mContext, "preload_hotfix_js_ver");
            JsInitManager.reportHotFixEvent(this$0.initBizId, "load", "0", cacheVer, "timeout");
            LogUtil.e("CGJsInitManager", "hotFixJs load hotFixJs timeout");

            // load 失败标记为不可用
            String invalidJSVer = StorageTools.getPreference(this$0.mContext, "preload_hotfix_js_ver");
            // The timed-out version is reported and also stored under invalid_hotfix_js_ver.
            StorageTools.savePreference(this$0.mContext, "invalid_hotfix_js_ver", invalidJSVer);
            // js load 失败，置空缓存
            this$0.clearCacheJs(this$0.mContext);

            // Cleared before downgradeToDefault, so later load failures take the non-preload path in
            // MainJsLoadCallback and InitWebViewClient.
            this$0.jsPreloaded = false;
            this$0.downgradeToDefault();
        }
    }

    HotFixHandler(JsInitManager jsInitManager, Looper looper) {
        super(looper);
        this$0 = jsInitManager;
    }
}
