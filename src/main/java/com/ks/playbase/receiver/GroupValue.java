/*
 * A map of key-value pairs, with boxed values and only a boolean setter.
 */
package com.ks.playbase.receiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the receivers of one group, e.g. "network_resource".
 */
public class GroupValue {

    private final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Leaves the map empty.
     */
    public void clearValues() {
        values.clear();
    }
}
