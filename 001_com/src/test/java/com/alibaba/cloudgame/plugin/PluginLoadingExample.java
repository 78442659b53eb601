/*
 * Starts the local plugin server, initializes the CGPluginManager singleton with the Robolectric
 * application, asks it to load "exampleBiz" with handler "exampleHandler" and blocks until either
 * callback has written its outcome. It then prints that outcome and whether all plugins are ready.
 * Last, it asks AgilePluginManager for five plugin names and prints the version of each one that
 * is installed. Nothing is asserted, so the test fails only on an exception or a waitFor timeout.
 */
package com.alibaba.cloudgame.plugin;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;

import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads the SDK's plugins from the local stand-in server and prints what got installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLoadingExample {
    @Test
    public void loadPlugins() throws Exception {
        System.out.println("plugin server on 127.0.0.1:" + LocalPluginServer.start());
        // The one-element array lets the anonymous callback store its outcome where the waitFor
        // lambda can read it; null means neither callback has run yet.
        final String[] result = new String[1];
        CGPluginManager manager = CGPluginManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.loadPlugin("exampleBiz", new CGPluginManager.PluginCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "onSuccess";
            }

            @Override
            public void onFailure(String pluginName) {
                result[0] = "onFailure " + pluginName;
            }
        }, "exampleHandler");
        waitFor(() -> result[0] != null);
        System.out.println("loadPlugin: " + result[0] + ", isAllPluginReady=" + manager.isAllPluginReady());
        for (String name : new String[]{"emas-plugin", "cg-crash-plugin", "gamecore-plugin", "acgse-plugin",
                "com.alibaba.cloudgame.bizHelperPlugin"}) {
            AgilePlugin plugin = AgilePluginManager.instance().getPlugin(name);
            // Only the "exampleBiz" load is awaited, so a null here means that plugin had not been
            // installed by the time the loop reached it.
            System.out.println(name + ": " + (plugin == null ? "not installed yet (not waited for)" : "version " + plugin.getVersionName()));
        }
    }
}
