package com.tencent.tga.tlog;

import android.util.Log;

/**
 * Log levels, lowest first, with the platform log's priority of each.
 */
public enum Level {
    VERBOSE(Log.VERBOSE, "V"),
    DEBUG(Log.DEBUG, "D"),
    INFO(Log.INFO, "I"),
    WARN(Log.WARN, "W"),
    ERROR(Log.ERROR, "E"),
    FATAL(Log.ASSERT, "F");

    public final int priority;
    public final String letter;

    Level(int priority, String letter) {
        this.priority = priority;
        this.letter = letter;
    }
}
