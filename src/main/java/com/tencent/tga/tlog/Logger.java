package com.tencent.tga.tlog;

import com.tencent.tga.tlog.appender.Appender;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named log (its file name) that passes the lines at or above its level to its appenders.
 */
public class Logger implements AppenderAttachable {

    private final String fileName;
    private final Vector<Appender> appenders = new Vector<>();
    private volatile Level level = Level.DEBUG;

    public Logger(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void log(Level level, String tag, String message) {
        if (level.ordinal() < this.level.ordinal()) {
            return;
        }
        for (Appender appender : appenders.toArray(new Appender[0])) {
            appender.doAppend(level, tag, message);
        }
    }

    public void flush() {
        for (Appender appender : appenders.toArray(new Appender[0])) {
            appender.flush();
        }
    }

    @Override
    public void addAppender(Appender appender) {
        if (appender != null && !appenders.contains(appender)) {
            appenders.add(appender);
        }
    }

    @Override
    public Enumeration<Appender> getAllAppenders() {
        return appenders.elements();
    }

    @Override
    public boolean isAttached(Appender appender) {
        return appenders.contains(appender);
    }

    /** Closes each appender and drops it. */
    @Override
    public void removeAllAppenders() {
        for (Appender appender : appenders.toArray(new Appender[0])) {
            appender.close();
        }
        appenders.clear();
    }
}
