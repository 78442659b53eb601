package com.alibaba.cloudgame.cache;

/**
 * The SDK's LRU cache: android.util.LruCache counting entries.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
