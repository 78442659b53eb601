/*
 * A single shared manager keeps three tables guarded by its monitor: loaded plugins, init
 * listeners and update listeners, each keyed by name. install registers the caller's listeners,
 * then runs installNow on the plugin's queue. installNow reads the saved record from
 * SharedPreferences, asks the update service using the stored versionCode, downloads and
 * md5-checks a newer file when needed, saves the new record, and creates the entry class through
 * the loader given to initPluginInfo. AgileHostRuntime.init, initPluginInfo and the PluginNetwork
 * setters must run before the first install, because installNow uses the host context, class
 * loader, http client and downloader directly.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.cge.HttpResult;
import com.calbetra.agileplugin.cge.IPluginDownloader;
import com.calbetra.agileplugin.cge.IPluginHttpClient;
import com.calbetra.agileplugin.cge.PluginNetwork;
import com.calbetra.agileplugin.cgg.IPluginUpdateListener;
import com.calbetra.agileplugin.cgg.UpdateParams;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInstallInfo;
import com.calbetra.agileplugin.entity.PluginUpdateInfo;
import com.calbetra.agileplugin.task.SerialTaskRunner;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Installs plugins: one task per install on SerialTaskRunner (one queue per plugin) asks the update service about the
 * plugin, downloads a newer file, then creates the plugin's entry class; its listeners hear the end on the main thread.
 */
public class AgilePluginManager {
    private static final String TAG = "AgilePluginManager";
    /**
     * This is the default handed to LogUtil.getSystemProperty in requestUpdate.
     */
    private static final String UPDATE_URL = "https://upgrade.partner-one.example/agileplugin/update";
    /**
     * The SharedPreferences file holds one JSON string per plugin name, with versionCode,
     * versionName, entry, and file (the absolute path of the download).
     */
    private static final String INSTALLED_PREFS = "agileplugin_installed";
    /**
     * The upper bound, in seconds, that awaitAnswer blocks for each network answer.
     */
    private static final long WAIT_SECONDS = 60;
    private static final AgilePluginManager INSTANCE = new AgilePluginManager();

    /**
     * Guarded by this; a name is added only after its entry class was created, and the map is
     * cleared by initPluginInfo.
     */
    private final Map<String, AgilePlugin> plugins = new HashMap<>();
    /**
     * Both listener maps hold CopyOnWriteArrayLists created by listenersOf, so main-thread checks
     * can read a list while other threads add or remove.
     */
    private final Map<String, List<IPluginInitListener>> initListeners = new HashMap<>();
    private final Map<String, List<IPluginUpdateListener>> updateListeners = new HashMap<>();
    /**
     * Volatile, so the install worker sees the loader most recently set by initPluginInfo.
     */
    private volatile ClassLoader pluginClassLoader;

    public static AgilePluginManager instance() {
        return INSTANCE;
    }

    /**
     * Starts the plugin table of this process; entries are loaded through classLoader.
     */
    public synchronized void initPluginInfo(Application application, ClassLoader classLoader) {
        // Clearing the table makes the next install of every name take installNow's full path
        // again.
        pluginClassLoader = classLoader;
        plugins.clear();
    }

    public synchronized AgilePlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The listeners are registered before the task is queued, so the main-thread check later finds
     * them; addIfAbsent stores a listener given twice for one name only once.
     */
    public void install(final String name, final IPluginInitListener initListener, final IPluginUpdateListener updateListener) {
        listenersOf(initListeners, name).addIfAbsent(initListener);
        listenersOf(updateListeners, name).addIfAbsent(updateListener);
        SerialTaskRunner.enqueue(name, new Runnable() {
            @Override
            public void run() {
                // installNow catches Exceptions and reports them through result instead of
                // throwing.
                final PluginInstallInfo result = installNow(name, updateListener);
                SerialTaskRunner.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // A listener removed meanwhile no longer hears this install.
                        if (!listenersOf(initListeners, name).contains(initListener)) {
                            return;
                        }
                        // A plugin already in the table comes back as DONE with no exception, so
                        // it counts as a success too.
                        if (result.getException() == null) {
                            initListener.onInitSuccess(result);
                        } else {
                            initListener.onInitFailure(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removing the listener makes a pending result for this name skip it; an install that is
     * already queued still runs.
     */
    public void removePluginInitListener(String name, IPluginInitListener listener) {
        listenersOf(initListeners, name).remove(listener);
    }

    public void removePluginUpdateListener(String name, IPluginUpdateListener listener) {
        listenersOf(updateListeners, name).remove(listener);
    }

    /**
     * Synchronized so two threads asking for a new name share one list; the cast holds because
     * lists enter these maps only here.
     */
    private synchronized <T> CopyOnWriteArrayList<T> listenersOf(Map<String, List<T>> listeners, String name) {
        List<T> list = listeners.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(name, list);
        }
        return (CopyOnWriteArrayList<T>) list;
    }

    /**
     * The returned step is where the install stopped: DONE on success, or the failing step with
     * exception set, so getErrorCode maps a download failure to 2002.
     */
    private PluginInstallInfo installNow(String name, IPluginUpdateListener updateListener) {
        PluginInstallInfo result = new PluginInstallInfo();
        // The plugin is already loaded in this process, so no network is used and no timeDetail is
        // written.
        if (getPlugin(name) != null) {
            result.step = InstallStep.DONE;
            return result;
        }
        long stepStart = System.currentTimeMillis();
        try {
            SharedPreferences installed = AgileHostRuntime.getContext().getSharedPreferences(INSTALLED_PREFS, Context.MODE_PRIVATE);
            JSONObject record = JSONObject.parseObject(installed.getString(name, null));
            // A first install sends versionCode "0"; the step is still CHECK_UPDATE, so a failure
            // here reports 2001.
            JSONObject answer = JSONObject.parseObject(requestUpdate(name, record == null ? "0" : record.getString("versionCode")).body);
            stepStart = endStep(result, stepStart);
            // Download when nothing is saved, the saved file is gone, or the offered versionCode
            // is higher: saved "3" against offered "4" downloads, while "4" against "4" loads the
            // saved file. Testing record == null first keeps the later reads from meeting null.
            if (record == null || !new File(record.getString("file")).exists()
                    || Long.parseLong(answer.getString("versionCode")) > Long.parseLong(record.getString("versionCode"))) {
                PluginUpdateInfo update = new PluginUpdateInfo();
                // updateType is 0 for a first install and 1 for an upgrade, and fromVersion is
                // empty on a first install.
                update.updateType = record == null ? 0 : 1;
                update.fromVersion = record == null ? "" : record.getString("versionName");
                update.toVersion = answer.getString("versionName");
                try {
                    result.step = InstallStep.DOWNLOAD;
                    File file = download(answer.getString("url"), name);
                    stepStart = endStep(result, stepStart);
                    result.step = InstallStep.VERIFY;
                    // The comparison ignores case, so an upper-case or lower-case hex digest from
                    // the service matches either way.
                    if (!answer.getString("md5").equalsIgnoreCase(Md5Util.computeFileMD5(file))) {
                        throw new IOException("md5 mismatch: " + file);
                    }
                    stepStart = endStep(result, stepStart);
                    // The record is rewritten only after the md5 check passes, so a failed
                    // download or a mismatch leaves the old record in place.
                    record = new JSONObject();
                    record.put("versionCode", answer.getString("versionCode"));
                    record.put("versionName", answer.getString("versionName"));
                    record.put("entry", answer.getString("entry"));
                    record.put("file", file.getAbsolutePath());
                    installed.edit().putString(name, record.toJSONString()).apply();
                    notifyUpdate(name, updateListener, update, true);
                } catch (Exception e) {
                    // The failing step's code goes into the update info, e.g. 2003 for VERIFY; the
                    // rethrow ends the install in the outer catch at that same step.
                    update.errorCode = result.step.errorCode;
                    update.error = e;
                    notifyUpdate(name, updateListener, update, false);
                    throw e;
                }
            }
            // Reached both after a fresh download and when the saved file is current; LOAD time
            // counts from the end of the last finished step.
            result.step = InstallStep.LOAD;
            // The entry registers the plugin's services when it is created.
            pluginClassLoader.loadClass(record.getString("entry")).newInstance();
            endStep(result, stepStart);
            synchronized (this) {
                // The entry uses the record's versions, which are the new ones after a download.
                plugins.put(name, new AgilePlugin(record.getString("versionCode"), record.getString("versionName")));
            }
            result.step = InstallStep.DONE;
        } catch (Exception e) {
            LogUtil.e(TAG, "install " + name + " failed at " + result.step, e);
            result.exception = e;
        }
        return result;
    }

    /**
     * Appends the current step's name and its milliseconds, e.g. "DOWNLOAD=30;", so result.step
     * must already name the step being measured.
     */
    private static long endStep(PluginInstallInfo result, long stepStart) {
        long now = System.currentTimeMillis();
        result.timeDetail.append(result.step.name()).append('=').append(now - stepStart).append(';');
        return now;
    }

    private HttpResult requestUpdate(String name, String versionCode) throws Exception {
        // The query carries name, versionCode and then each UpdateParams entry, all URL-encoded,
        // so a name of "game core" is sent as name=game+core.
        StringBuilder url = new StringBuilder(LogUtil.getSystemProperty("debug.ac.game.paas.plugin_update_url", UPDATE_URL));
        url.append("?name=").append(encode(name)).append("&versionCode=").append(encode(versionCode));
        for (Map.Entry<String, String> param : UpdateParams.getExtraParams().entrySet()) {
            url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        // The callback may arrive on another thread: the one-element array carries its answer, and
        // the latch wakes the waiting worker, whose await also makes the array write visible.
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        PluginNetwork.getHttpClient().request(url.toString(), new HashMap<String, String>(), new IPluginHttpClient.Callback() {
            @Override
            public void onSuccess(HttpResult response) {
                answer[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                answer[0] = e;
                done.countDown();
            }
        });
        return (HttpResult) awaitAnswer(done, answer);
    }

    private File download(String url, String name) throws Exception {
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The null argument is the downloader's bizId; the plugin name is passed as pluginName.
        PluginNetwork.getDownloader().download(url, null, name, new IPluginDownloader.Callback() {
            @Override
            public void onSuccess(File file) {
                answer[0] = file;
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                answer[0] = e;
                done.countDown();
            }
        });
        return (File) awaitAnswer(done, answer);
    }

    /**
     * Blocks the install worker for up to WAIT_SECONDS; on timeout it throws IOException, and an
     * answer that arrives later is never read.
     */
    private static Object awaitAnswer(CountDownLatch done, Object[] answer) throws Exception {
        if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
            throw new IOException("no answer in " + WAIT_SECONDS + " s");
        }
        if (answer[0] instanceof Exception) {
            throw (Exception) answer[0];
        }
        return answer[0];
    }

    /**
     * Only the listener passed to this install call is told, and only if it is still in the name's
     * update list when the post runs.
     */
    private void notifyUpdate(final String name, final IPluginUpdateListener listener, final PluginUpdateInfo update, final boolean success) {
        SerialTaskRunner.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!listenersOf(updateListeners, name).contains(listener)) {
                    return;
                }
                if (success) {
                    listener.onUpdateSuccess(update);
                } else {
                    listener.onUpdateFailure(update);
                }
            }
        });
    }

    /**
     * A null value becomes empty, so a missing extra param is sent as "key=".
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
