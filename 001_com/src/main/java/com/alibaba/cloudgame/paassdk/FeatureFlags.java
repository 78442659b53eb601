/*
 * Fixed boolean switches that other code reads to exclude plugins, treat one as not depended on,
 * or turn features on; each is a static final field, so a change takes effect only after a
 * rebuild.
 */
package com.alibaba.cloudgame.paassdk;

/**
 * 开关配置
 */
public final class FeatureFlags {

    /**
     * All flags are compile-time constants; only useBizHelperPlugin is on.
     */
    public static final Boolean acgseNotDependent = false;

    public static final Boolean excludeAcgsePlugin = false;

    public static final Boolean excludeCrashPlugin = false;

    public static final Boolean excludeEmasPlugin = false;

    public static final Boolean excludeGameCorePlugin = false;

    public static final Boolean threadContextEnabled = false;

    public static final Boolean useBizHelperPlugin = true;

}
