/*
 * download fetches a plugin file through HttpLoader, to the ip resolved for the url's host, and
 * reports either the File or an ErrorResponseException to the loader's callback on an http worker
 * thread. onAllPluginReady later prunes each plugin folder down to its newest finished file.
 */
package com.alibaba.cloudgame.plugin.download;

import android.content.Context;
import android.net.Uri;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpLoader;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;
import com.calbetra.agileplugin.cge.IPluginDownloader;

import java.io.File;

/**
 * Downloads plugin files into the app's files (files/agileplugin/&lt;plugin name&gt;/).
 */
public class PluginDownloadManager {
    private static final String TAG = "PluginDownloadManager";
    private final File pluginDir;

    public PluginDownloadManager(Context context) {
        // Only the path is built here; the folders are created by HttpLoader.download when a file
        // is written.
        pluginDir = new File(context.getFilesDir(), "agileplugin");
    }

    /**
     * Downloads url, through the ip the DNS answer gives for its host unless DNS is disabled.
     */
    public void download(String url, String bizId, String pluginName, final IPluginDownloader.Callback callback) {
        String ip = CGPluginManager.getInstance().resolveIp(url);
        LogUtil.e(TAG, "download " + pluginName + " for bizId=" + bizId + " from " + url + ", ip=" + ip);
        // The file keeps the url's last path segment without the query: plugin "core" fetched from
        // .../p/core-2.apk?v=1 lands in agileplugin/core/core-2.apk.
        File target = new File(new File(pluginDir, pluginName), Uri.parse(url).getLastPathSegment());
        HttpLoader.download(HttpLoader.withIp(url, ip), target, new HttpCallbacks.ObjectCallback() {
            @Override
            public void onResponse(Object result) {
                callback.onSuccess((File) result);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                callback.onFailure(new ErrorResponseException(code, errorMessage));
            }
        });
    }

    /**
     * Drops the files of replaced plugin versions: in each plugin's folder only the newest finished file stays.
     */
    public void onAllPluginReady() {
        File[] pluginFolders = pluginDir.listFiles();
        for (int i = 0; pluginFolders != null && i < pluginFolders.length; i++) {
            File newest = null;
            File[] files = pluginFolders[i].listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                // .tmp files are downloads still being written or left behind by a failed copy, so
                // they are neither kept as newest nor deleted.
                if (files[j].getName().endsWith(".tmp")) {
                    continue;
                }
                File older = files[j];
                // Each finished file is compared with the newest so far, and the loser is deleted:
                // with times a=5, b=9, c=7, a is deleted at b and c is deleted at c, leaving b; on
                // equal times the later-listed file goes.
                if (newest == null || files[j].lastModified() > newest.lastModified()) {
                    older = newest;
                    newest = files[j];
                }
                if (older != null && older.delete()) {
                    LogUtil.e(TAG, "deleted replaced plugin file " + older);
                }
            }
        }
    }
}
