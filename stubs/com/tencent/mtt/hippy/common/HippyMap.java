/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a script object passed between
 * the page and the native side, in insertion order. toString gives it as JSON.
 */
package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushObject(String key, Object value) {
        values.put(key, value);
    }

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    public void pushInt(String key, int value) {
        values.put(key, value);
    }

    public void pushLong(String key, long value) {
        values.put(key, value);
    }

    public void pushMap(String key, HippyMap value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public HippyMap getMap(String key) {
        Object value = values.get(key);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(org.json.JSONObject.quote(entry.getKey())).append(':').append(json(entry.getValue()));
        }
        return out.append('}').toString();
    }

    static String json(Object value) {
        if (value instanceof String) {
            return org.json.JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }
}
