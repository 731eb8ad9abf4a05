// Stand-in for com.github.carecluse.superutil's CacheMemoryUtils: a process-wide memory map.
package com.github.carecluse.superutil;

import java.util.HashMap;
import java.util.Map;

public final class CacheMemoryUtils {

    private static final CacheMemoryUtils INSTANCE = new CacheMemoryUtils();

    private final Map<String, Object> values = new HashMap<>();

    private CacheMemoryUtils() {
    }

    public static CacheMemoryUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /** The value stored under key, or null. */
    public synchronized Object get(String key) {
        return values.get(key);
    }
}
