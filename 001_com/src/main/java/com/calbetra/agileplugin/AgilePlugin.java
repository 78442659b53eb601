package com.calbetra.agileplugin;

/**
 * A plugin whose entry has been created in this process.
 */
public class AgilePlugin {
    private final String versionCode;
    private final String versionName;

    AgilePlugin(String versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
