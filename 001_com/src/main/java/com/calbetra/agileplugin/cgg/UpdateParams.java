/*
 * Holds the extra query params that AgilePluginManager appends to every update request.
 */
package com.calbetra.agileplugin.cgg;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra params that every update request carries.
 */
public class UpdateParams {
    private static volatile Map<String, String> extraParams = new HashMap<>();

    /**
     * Copies params into a new map and swaps the reference, so later edits to the caller's map
     * never reach requests.
     */
    public static void setExtraParams(Map<String, String> params) {
        extraParams = new HashMap<>(params);
    }

    public static Map<String, String> getExtraParams() {
        return extraParams;
    }
}
