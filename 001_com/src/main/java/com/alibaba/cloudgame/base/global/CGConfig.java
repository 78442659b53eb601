/*
 * Process-wide holder of logging switches and the JS runtime type, created lazily through a holder
 * class on the first getInstance call. The constructor reads two system properties once. Each
 * switch is on only when its property equals "1", with a default of "0", so a later change to a
 * property does not reach the singleton.
 */
package com.alibaba.cloudgame.base.global;

import android.text.TextUtils;

import app.zennorio.logs.StringLogUtil;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;

public final class CGConfig {
    private static final String TAG = "CGConfig";
    private boolean enableGlobalLog = false;
    private Boolean sysSwitchOpenLog;
    private CGJSRuntimeType mJsRuntimeType;
    private final boolean enableInputLog;

    private static class InstanceHolder {
        static final CGConfig INSTANCE = new CGConfig();
    }

    public static CGConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public CGJSRuntimeType getJSRuntimeType() {
        return mJsRuntimeType;
    }

    public boolean isGlobalSwitchOpenLog() {
        return enableGlobalLog;
    }

    public boolean isOpenInputLog() {
        return enableInputLog;
    }

    public void setJSRuntimeType(CGJSRuntimeType jsRuntimeType) {
        mJsRuntimeType = jsRuntimeType;
        // jsRuntimeType must be non-null, because getDesc is called for the log line right after
        // the assignment.
        LogUtil.e(TAG, StringLogUtil.newBuilderWith("setJSRuntimeType, jsRuntimeType=").append(jsRuntimeType.getDesc()).toString());
    }

    private CGConfig() {
        if (sysSwitchOpenLog == null) {
            sysSwitchOpenLog = TextUtils.equals(LogUtil.getSystemProperty("debug.ac.game.paas.log", "0"), "1");
        }
        // Unboxes the just-assigned sysSwitchOpenLog; OR-ing leaves enableGlobalLog false unless
        // the property is "1".
        enableGlobalLog |= sysSwitchOpenLog;
        enableInputLog = TextUtils.equals(LogUtil.getSystemProperty("debug.ac.game.paas.input.log", "0"), "1");
    }
}
