/*
 * String settings keyed by name; getString returns null for a key that was never put, and a
 * repeated put overwrites the earlier value.
 */
package com.lordalia.pay.virtual;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String getString(String key) {
        return params.get(key);
    }
}
