/*
 * Estimates a rate in bytes per second for bytes added since the last reset, timed with
 * SystemClock.elapsedRealtime.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.SystemClock;

/**
 * calculate send/receive speed.
 */
public class TransferSpeedMeter {
    private long startTime = -1;
    private long speed = 0;
    private volatile long totalBytes = 0;

    public TransferSpeedMeter() {
        reset();
    }

    public void addBytes(long transferBytes) {
        // The first call after a reset only records the start time, and its bytes are not counted;
        // later calls adding 32768 bytes over 500 ms give 65536.
        if(startTime == -1){
            startTime = SystemClock.elapsedRealtime();
        } else {
            totalBytes += transferBytes;
            long nowTime = SystemClock.elapsedRealtime();

            if (nowTime - startTime > 0) {
                speed = (long) ((totalBytes / (float) (nowTime - startTime)) * 1000.0f);
            }
        }
    }

    public void reset(){
        startTime = -1;
        speed = 0;
        totalBytes = 0;
    }

    public long getSpeed(){
        return speed;
    }
}
