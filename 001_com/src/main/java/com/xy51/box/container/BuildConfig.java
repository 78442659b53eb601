package com.xy51.box.container;

/**
 * 构建时注入的常量。
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xy51.zygame.qyzl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "qyzl";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
}
