package com.alibaba.cloudgame.paassdk;

/**
 * 开关配置
 */
public final class FeatureFlags {

    /**
     * All flags are compile-time constants; only featureSeven is on.
     */
    public static final Boolean featureOne = false;

    public static final Boolean featureTwo = false;

    public static final Boolean featureThree = false;

    public static final Boolean featureFour = false;

    public static final Boolean featureFive = false;

    public static final Boolean featureSix = false;

    public static final Boolean featureSeven = true;

}
