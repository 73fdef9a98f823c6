package com.belmeno.mgpa.toolkit.util;

/**
 * String helpers of the SDK toolkit.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
