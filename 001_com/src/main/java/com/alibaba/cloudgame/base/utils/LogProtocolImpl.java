/*
 * Implements the log protocol on android.util.Log. Only the two e overloads produce output, under
 * a tag built as tag + "_" + subTag, so "SLS" and "init" give "SLS_init". The d, i, v and w
 * methods discard their arguments, and both switch queries delegate to the CGConfig singleton.
 */
package com.alibaba.cloudgame.base.utils;

import android.util.Log;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;

public class LogProtocolImpl implements CGLogProtocol {

    @Override
    public void d(String tag, String subTag, String msg) {
    }

    @Override
    public void e(String tag, String subTag, String msg) {
        Log.e(tag + "_" + subTag, msg);
    }

    @Override
    public void i(String tag, String subTag, String msg) {
    }

    @Override
    public boolean isGlobalSwitchOpenLog() {
        return CGConfig.getInstance().isGlobalSwitchOpenLog();
    }

    @Override
    public boolean isOpenInputLog() {
        return CGConfig.getInstance().isOpenInputLog();
    }

    @Override
    public void v(String tag, String subTag, String msg) {
    }

    @Override
    public void w(String tag, String subTag, String msg) {
    }

    @Override
    public void e(String tag, String subTag, String msg, Throwable t) {
        Log.e(tag + "_" + subTag, msg, t);
    }

    @Override
    public void w(String tag, String subTag, Throwable t) {
    }
}
