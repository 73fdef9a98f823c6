package com.tencent.tga.tlog.appender;

import com.tencent.tga.tlog.Level;

/**
 * Where a logger writes a line.
 */
public interface Appender {

    void doAppend(Level level, String tag, String message);

    void flush();

    void close();
}
