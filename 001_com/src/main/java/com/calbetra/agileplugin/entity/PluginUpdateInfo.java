package com.calbetra.agileplugin.entity;

/**
 * One plugin update: updateType is 0 for a first install and 1 when an installed version is replaced, fromVersion
 * and toVersion the version names, errorCode and error the failure.
 */
public class PluginUpdateInfo {
    public int updateType;
    public String fromVersion;
    public String toVersion;
    public int errorCode;
    public Throwable error;
}
