/*
 * Holds the install state of one plugin: its name, its ready and loading flags, how many install
 * attempts it has had, and the listeners used to reinstall it. The plugin counts as ready when it
 * is installed, excluded or not depended on. needTryAgain caps install attempts at
 * MAX_TRY_INIT_PLUGIN_COUNT.
 */
package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.IPluginInitListener;
import com.calbetra.agileplugin.cgg.IPluginUpdateListener;

import java.io.Serializable;

import app.zennorio.logs.StringLogUtil;

public class CGPluginDataObj implements Serializable {
    public String mPluginName;
    public boolean mIsPluginReady = false;
    /**
     * Counts attempts including the current one, so it starts at 1 rather than 0.
     */
    public int mCurrentInstallCount = 1;

    //排除的插件，直接视为ready
    public boolean mExcludePlugin = false;

    //不依赖的插件，直接视为ready，加载成功时不会更新其他插件的状态
    public boolean mNotDependentPlugin = false;

    /**
     * 标志位，是否正在安装
     */
    public boolean mIsPluginLoading = false;

    /**
     * Transient, so a serialized copy comes back with no listeners, and both getters return null
     * until they are set again.
     */
    private transient IPluginInitListener pluginInitListener;

    private transient IPluginUpdateListener pluginUpdateListener;

    public void setPluginInitListener(IPluginInitListener listener) {
        pluginInitListener = listener;
    }

    public IPluginInitListener getPluginInitListener() {
        return pluginInitListener;
    }

    public void setPluginUpdateListener(IPluginUpdateListener listener) {
        pluginUpdateListener = listener;
    }

    public IPluginUpdateListener getPluginUpdateListener() {
        return pluginUpdateListener;
    }

    /**
     * With the count starting at 1 and this cap at 2, needTryAgain is true exactly once: after the
     * first failure the count becomes 2, and no further retry is allowed.
     */
    public static final int MAX_TRY_INIT_PLUGIN_COUNT = 2;

    public boolean isPluginReady() {
        return mExcludePlugin || mIsPluginReady || mNotDependentPlugin;
    }

    public boolean needTryAgain() {
        return mCurrentInstallCount < MAX_TRY_INIT_PLUGIN_COUNT;
    }

    @Override
    public String toString() {
        final StringBuilder sb = StringLogUtil.newBuilderWith("CGPluginDataObj{");
        sb.append("mPluginName='").append(mPluginName).append('\'');
        sb.append(", mIsPluginReady=").append(mIsPluginReady);
        sb.append(", mCurrentInstallCount=").append(mCurrentInstallCount);
        sb.append(", mExcludePlugin=").append(mExcludePlugin);
        sb.append(", mNotDependentPlugin=").append(mNotDependentPlugin);
        sb.append(", mIsPluginInstall=").append(mIsPluginLoading);
        sb.append('}');
        return sb.toString();
    }
}
