/*
 * Tests CGPluginManager's plugin loading against LocalPluginServer. The cases are a full load, a
 * failed update with its one retry and listener report, a version upgrade through
 * AgilePluginManager, and the DNS cache kept in the PLUGIN_DNS preference and dated by day.
 * freshManager puts a new instance into the singleton holder, so each test starts from a manager
 * with no loaded state. results collects what callbacks and listeners report, from any thread, and
 * waitFor polls it. The @After hook calls LocalPluginServer.start again after every test.
 */
package com.alibaba.cloudgame.plugin;

import static com.alibaba.cloudgame.ACGGamePaaSServiceInitTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.cloudgame.PaaSListenerManager;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.plugins.LocalPluginServer;
import com.alibaba.cloudgame.service.ZennoRioService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.IPluginInitListener;
import com.calbetra.agileplugin.cgg.IPluginUpdateListener;
import com.calbetra.agileplugin.entity.PluginInstallInfo;
import com.calbetra.agileplugin.entity.PluginUpdateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CGPluginManagerTest {
    /**
     * A download URL on the host that saveDnsCache maps to 127.0.0.1.
     */
    private static final String DOWNLOAD_URL = "http://download.vendor.example:8080/agileplugin/files/emas-plugin-1.bin";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void restoreServerSettings() throws Exception {
        LocalPluginServer.start();
    }

    @Test
    public void loadsAllPluginsThroughTheLocalServer() throws Exception {
        LocalPluginServer.start();
        CGPluginManager manager = freshManager();
        manager.init(app);
        // The callback records "success" or "failure:<plugin>" in results, where the waits below
        // look for them.
        manager.loadPlugin("bizOk", recordingCallback(), "handler1");

        waitFor(() -> results.contains("success"));
        assertTrue(manager.isAllPluginReady());
        // gamecore-plugin ends at version 1.0.0, and acgse-plugin's file is written under
        // files/agileplugin.
        assertEquals("1.0.0", AgilePluginManager.instance().getPlugin("gamecore-plugin").getVersionName());
        assertTrue(new File(app.getFilesDir(), "agileplugin/acgse-plugin/acgse-plugin-1.bin").isFile());
        // The DNS answer is cached, stamped with today.
        assertTrue(StorageTools.getPreference(app, "PLUGIN_DNS").contains(CGPluginManager.getCurrentDate()));
    }

    @Test
    public void failedUpdateIsRetriedOnceThenReportedToTheBizIdListener() throws Exception {
        int port = LocalPluginServer.start();
        // The update URL is pointed at a /missing path on the local server, and the assertions
        // expect plugin loading to fail.
        System.setProperty("debug.ac.game.paas.plugin_update_url", "http://127.0.0.1:" + port + "/agileplugin/missing");
        PaaSListenerManager listeners = new PaaSListenerManager("bizFail");
        // A listener manager is registered for bizFail, so the failure event reaches it tagged
        // with handler2, the id passed to loadPlugin.
        ZennoRioService.registerMultipInstanceService("bizFail", CGPaaSListenerProtocol.class, listeners);
        listeners.addListener((handlerId, type, code, msg, methodLevel) -> results.add(handlerId + ":" + code));
        CGPluginManager manager = freshManager();
        manager.init(app);
        manager.loadPlugin("bizFail", recordingCallback(), "handler2");

        // The plugins fail one after another: wait for the game core's last attempt too.
        waitFor(() -> results.contains("handler2:103030") && results.contains("failure:gamecore-plugin"));
        // After the failure DNS is disabled, and the game core was installed twice: the first
        // attempt plus one retry.
        assertTrue(manager.dnsDisabled);
        assertEquals(2, manager.pluginDataMap.get("gamecore-plugin").mCurrentInstallCount);
        assertTrue(results.contains("failure:gamecore-plugin"));
        assertFalse(manager.isAllPluginReady());
    }

    @Test
    public void newerVersionReplacesTheInstalledOneAndTellsTheUpdateListener() throws Exception {
        LocalPluginServer.start();
        // The installed record for emas-plugin has versionCode 0 / 0.9.0 and points at an empty
        // file, so install finds an older version to replace.
        File oldFile = new File(app.getFilesDir(), "emas-plugin-0.bin");
        assertTrue(oldFile.createNewFile());
        // commit() writes synchronously, so the record is in place before init reads it.
        app.getSharedPreferences("agileplugin_installed", 0).edit().putString("emas-plugin", "{\"versionCode\":\"0\","
                + "\"versionName\":\"0.9.0\",\"entry\":\"none\",\"file\":\"" + oldFile + "\"}").commit();
        freshManager().init(app);
        AgilePluginManager.instance().install("emas-plugin", new IPluginInitListener() {
            @Override
            public void onInitSuccess(PluginInstallInfo pluginInfo) {
                results.add("installed " + AgilePluginManager.instance().getPlugin("emas-plugin").getVersionCode());
            }

            @Override
            public void onInitFailure(PluginInstallInfo pluginError) {
                results.add("failed at " + pluginError.getCurrentStep());
            }

            @Override
            public void onInitSuspend(PluginInstallInfo pluginInfo) {
            }
        }, new IPluginUpdateListener() {
            @Override
            public void onUpdateSuccess(PluginUpdateInfo update) {
                results.add("updated " + update.updateType + " " + update.fromVersion + " -> " + update.toVersion);
            }

            @Override
            public void onUpdateFailure(PluginUpdateInfo update) {
                results.add("update failed");
            }
        });

        waitFor(() -> results.size() == 2);
        // The update listener reports before the init listener, with update type 1 and the new
        // version code 1.
        assertEquals("[updated 1 0.9.0 -> 1.0.0, installed 1]", results.toString());
    }

    @Test
    public void dnsCacheIsKeptForTodayOnlyAndResolveIpHonoursDnsDisabled() throws Exception {
        // A cache stamped with today's date is loaded by init and resolves the host to 127.0.0.1.
        saveDnsCache(CGPluginManager.getCurrentDate());
        CGPluginManager manager = freshManager();
        manager.init(app);
        assertEquals("127.0.0.1", manager.resolveIp(DOWNLOAD_URL));
        manager.dnsDisabled = true;
        // With dnsDisabled, resolveIp answers an empty string, while getCachedIp still reads the
        // cache.
        assertEquals("", manager.resolveIp(DOWNLOAD_URL));
        assertEquals("127.0.0.1", manager.getCachedIp(DOWNLOAD_URL));

        // A past date makes the next manager's init discard the cache, which leaves dnsResponse
        // null.
        saveDnsCache("2000-01-01");
        CGPluginManager nextStart = freshManager();
        nextStart.init(app);
        assertNull(nextStart.dnsResponse);
    }

    private void saveDnsCache(String validTime) {
        // The cache is a JSON object holding mValidTime and a dns list of host/ips entries.
        StorageTools.savePreference(app, "PLUGIN_DNS", "{\"mValidTime\":\"" + validTime
                + "\",\"dns\":[{\"host\":\"download.vendor.example\",\"ips\":[\"127.0.0.1\"]}]}");
    }

    private CGPluginManager.PluginCallBack recordingCallback() {
        return new CGPluginManager.PluginCallBack() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(String pluginName) {
                results.add("failure:" + pluginName);
            }
        };
    }

    /** A manager as a new process has it (the singleton lives on between tests). */
    private static CGPluginManager freshManager() throws Exception {
        Constructor<CGPluginManager> constructor = CGPluginManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The private constructor yields a new manager, and it is stored in
        // SingletonHolder.INSTANCE so the singleton getter returns it; a later call replaces it
        // again.
        CGPluginManager manager = constructor.newInstance();
        Field instance = Class.forName(CGPluginManager.class.getName() + "$SingletonHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, manager);
        return manager;
    }
}
