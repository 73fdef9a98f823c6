/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a script array passed between
 * the page and the native side. toString gives it as JSON.
 */
package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

public class HippyArray {
    private final List<Object> values = new ArrayList<>();

    public void pushObject(Object value) {
        values.add(value);
    }

    public void pushMap(HippyMap value) {
        values.add(value);
    }

    public Object get(int index) {
        return values.get(index);
    }

    public String getString(int index) {
        Object value = values.get(index);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(int index) {
        Object value = values.get(index);
        return value instanceof Boolean && (Boolean) value;
    }

    public HippyMap getMap(int index) {
        Object value = values.get(index);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (Object value : values) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(HippyMap.json(value));
        }
        return out.append(']').toString();
    }
}
