/*
 * Stand-in for the Wear API's DataMap: keyed values shared with the watch.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        // A missing key throws NullPointerException here; the real DataMap gives 0.
        return (Integer) values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }
}
