/*
 * Builds a text trace of the steps a download went through by appending labels to one
 * StringBuffer. Each path overload appends a value and can add the milliseconds since markStart in
 * parentheses. now() appends the absolute wall-clock time, and getRunPath exposes the buffer
 * itself. Times come from DownloadUtils.now(), so markStart should be called before any delta is
 * requested.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.utils;

public class DownloadRunPath {
    /**
     * Starts at 0, so a delta taken before markStart is the full wall-clock milliseconds, not a
     * duration.
     */
    private long mStartTime;

    /**
     * StringBuffer synchronizes each append, but a chain of appends from two threads can still
     * interleave.
     */
    private final StringBuffer mBuilder = new StringBuffer();

    public DownloadRunPath() {

    }

    public DownloadRunPath path(String path) {
        return path(path, false);
    }
    
    public DownloadRunPath path(String path, boolean addDeltaTime) {
        mBuilder.append(path);
        if (addDeltaTime) {
            return addDeltaTimeWithSplit();
        }
        return this;
    }
    
    public DownloadRunPath path(int path) {
        return path(path, false);
    }
    
    public DownloadRunPath path(int path, boolean addDeltaTime) {
        mBuilder.append(path);
        if (addDeltaTime) {
            return addDeltaTimeWithSplit();
        }
        return this;
    }

    public DownloadRunPath path(long path) {
        return path(path, false);
    }
    
    public DownloadRunPath path(long path, boolean addDeltaTime) {
        mBuilder.append(path);
        if (addDeltaTime) {
            return addDeltaTimeWithSplit();
        }
        return this;
    }

    public DownloadRunPath path(Object object) {
        return path(object, false);
    }
    
    public DownloadRunPath path(Object object, boolean addDeltaTime) {
        mBuilder.append(object);
        if (addDeltaTime) {
            return addDeltaTimeWithSplit();
        }
        return this;
    }

    /**
     * Writes a call-like entry: path("open", true, 3, "x") 12 ms after markStart appends
     * "open(12,3,x)". Without the delta it appends "open(3,x)".
     */
    public DownloadRunPath path(String fn, boolean addDetaTime, Object... params) {
        mBuilder.append(fn);
        mBuilder.append("(");
        if (addDetaTime) {
            mBuilder.append(getDeltaTime()).append(",");
        }
        int size = params.length;
        for (int i = 0; i < size; ++i) {
            Object p = params[i];
            mBuilder.append(p);
            // A comma goes between parameters only, never after the last one.
            if (i != size - 1) {
                mBuilder.append(",");
            }
        }
        mBuilder.append(")");
        return this;
    }
    
    private DownloadRunPath addDeltaTimeWithSplit() {
        // Writes "(delta)" right after the label, so path("conn", true) 40 ms after markStart
        // gives "conn(40)".
        mBuilder.append("(").append(getDeltaTime()).append(")");
        return this;
    }
    
    public DownloadRunPath now() {
        // Appends epoch milliseconds, which are not relative to markStart.
        mBuilder.append("(").append(DownloadUtils.now()).append(")");
        return this;
    }

    public DownloadRunPath markStart() {
        mStartTime = DownloadUtils.now();
        return this;
    }
    
    private long getDeltaTime() {
        return DownloadUtils.now() - mStartTime;
    }

    /**
     * Returns the live buffer rather than a copy, so later path calls show up in it and changes
     * through it alter the trace.
     */
    public final StringBuffer getRunPath() {
        return mBuilder;
    }

}
