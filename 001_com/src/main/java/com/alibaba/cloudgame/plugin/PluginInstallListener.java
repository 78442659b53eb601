/*
 * Follows one plugin install through the framework's callbacks and updates the shared
 * CGPluginManager. A failure clears the loading flag, reports the failure and disables DNS. While
 * needTryAgain allows, it also raises the attempt count and installs again with this same
 * listener. After the last failed attempt, a depended-on plugin sends the failure and ends loading
 * with false. A success marks the plugin ready and reports it. For a depended-on plugin it also
 * rechecks all plugins and finishes loading with true once every one is ready.
 */
package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.IPluginInitListener;
import com.calbetra.agileplugin.entity.PluginInstallInfo;

import app.zennorio.logs.StringLogUtil;

class PluginInstallListener implements IPluginInitListener {
    final CGPluginManager pluginManager;
    final CGPluginDataObj dataObj;
    final String loadType;
    final String bizId;
    final String pluginName;

    PluginInstallListener(CGPluginManager pm, CGPluginDataObj dataObj, String loadType, String bizId, String pluginName) {
        pluginManager = pm;
        this.dataObj = dataObj;
        this.loadType = loadType;
        this.bizId = bizId;
        this.pluginName = pluginName;
    }

    @Override
    public void onInitFailure(PluginInstallInfo agilePluginError) {
        //重置正在安装标志位
        dataObj.mIsPluginLoading = false;
        pluginManager.logPluginReady(pluginName, false);
        pluginManager.reportInstallFailure(agilePluginError, dataObj, loadType, bizId);
        // Set on every failure, including a first failure that still gets a retry.
        pluginManager.dnsDisabled = true;
        if (dataObj.needTryAgain()) {
            //当前安装次数+1，下一次继续安装插件
            dataObj.mCurrentInstallCount++;
            // Passing this listener back in keeps the same dataObj and attempt count for the
            // retry. The stored update listener is reused, or a new PluginUpdateListener is made
            // when none is set.
            AgilePluginManager.instance().install(pluginName, this, dataObj.getPluginUpdateListener() == null ? pluginManager.new PluginUpdateListener(pluginName, bizId) : dataObj.getPluginUpdateListener());
        } else {
            if (!dataObj.mNotDependentPlugin) {
                pluginManager.sendPluginInstallFail(agilePluginError, bizId);
                // Init end is reported once, after the last attempt, not before a retry.
                pluginManager.onPluginLoadFinish(false, pluginName);
            }
        }
    }

    @Override
    public void onInitSuccess(PluginInstallInfo agilePluginInfo) {
        //设置插件已经初始化
        pluginManager.markPluginReady(pluginName);
        pluginManager.reportInstallSuccess(agilePluginInfo, dataObj, loadType, bizId);
        // Not-dependent plugins already count as ready, so their success neither rechecks the
        // others nor ends the overall load.
        if (!dataObj.mNotDependentPlugin) {
            pluginManager.checkAllPluginReady();
            if (pluginManager.isAllPluginReady()) {
                StringLogUtil.appendAndLogError(StringLogUtil.newBuilderWith("IPluginInitListener.onInitSuccess and isAllPluginReady,bizId="), bizId, "CGPluginManager");
                // Stores the elapsed milliseconds since initTime, not a timestamp.
                pluginManager.loadStartTime = System.currentTimeMillis() - pluginManager.initTime;
                pluginManager.onPluginLoadFinish(true, "");
            } else {
                pluginManager.logPluginReady(pluginName, true);
            }
        }
    }

    @Override
    public void onInitSuspend(PluginInstallInfo agilePluginInfo) {
        // A suspension is reported like a failure, but it leaves the loading flag set and starts
        // no retry.
        pluginManager.reportInstallFailure(agilePluginInfo, dataObj, loadType, bizId);
    }
}
