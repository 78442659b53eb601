/*
 * Handles the timeout for loading the preloaded hot-fix JS on the given looper. Only messages with
 * what == 200 are acted on: the handler reports the timeout, marks the preloaded version invalid,
 * clears the cached JS and falls back to the built-in JS.
 */
package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;

class HotFixHandler extends Handler {
    final JsInitManager manager;

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 预加载JS超时，降级加载内置JS
        if (message.what == 200) {
            // Both reads use the same key, so the version reported as timed out is the one saved
            // as invalid below.
            String cacheVer = StorageTools.getPreference(manager.mContext, "preload_hotfix_js_ver");
            JsInitManager.reportHotFixEvent(manager.initBizId, "load", "0", cacheVer, "timeout");
            LogUtil.e("CGJsInitManager", "hotFixJs load hotFixJs timeout");

            // load 失败标记为不可用
            String invalidJSVer = StorageTools.getPreference(manager.mContext, "preload_hotfix_js_ver");
            StorageTools.savePreference(manager.mContext, "invalid_hotfix_js_ver", invalidJSVer);
            // js load 失败，置空缓存
            manager.clearCacheJs(manager.mContext);

            // Cleared before downgradeToDefault, so later load failures take the non-preload path in
            // MainJsLoadCallback and InitWebViewClient.
            manager.jsPreloaded = false;
            manager.downgradeToDefault();
        }
    }

    HotFixHandler(JsInitManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }
}
