package com.belmeno.mgpa.bilink.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as text.
 */
public class DateUtil {

    public enum DatePattern {
        PATTERN2("yyyy-MM-dd HH:mm:ss.SSS");

        private final String format;

        DatePattern(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
