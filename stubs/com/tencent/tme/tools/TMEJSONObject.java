/*
 * Stand-in for the maker's TME live SDK's JSON helper (com.tencent.tme.tools.TMEJSONObject).
 */
package com.tencent.tme.tools;

import org.json.JSONObject;

public class TMEJSONObject {
    /** The value as an int, whether it is given as a number or as a string; else the fallback. */
    public static int optStringToInt(JSONObject json, String key, int fallback) {
        if (json == null || !json.has(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
