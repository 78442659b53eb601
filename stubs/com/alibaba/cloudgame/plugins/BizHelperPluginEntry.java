/*
 * Stand-in for the entry of the remote plugin "com.alibaba.cloudgame.bizHelperPlugin": the agileplugin framework loads this class by the name that the
 * update answer gives (LocalPluginServer) and creates it when it installs the plugin.
 */
package com.alibaba.cloudgame.plugins;

public class BizHelperPluginEntry {
    public BizHelperPluginEntry() {
        // The SDK looks up no service of this plugin.
    }
}
