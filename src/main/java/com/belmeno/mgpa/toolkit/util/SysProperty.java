package com.belmeno.mgpa.toolkit.util;

/**
 * Reads Android system properties (android.os.SystemProperties, a hidden class).
 */
public class SysProperty {

    public static String getProp(String key, String defValue) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defValue);
            return value == null ? defValue : (String) value;
        } catch (Throwable e) {
            return defValue;
        }
    }
}
