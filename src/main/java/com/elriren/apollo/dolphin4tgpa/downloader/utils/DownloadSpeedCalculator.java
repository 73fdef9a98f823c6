/*
 * Estimates average download speed in bytes per second since the first reported chunk, using the
 * monotonic elapsedRealtime clock. reset clears the state so a new measurement can start.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.utils;

import android.os.SystemClock;

public class DownloadSpeedCalculator {

    /** 测速的起始时间 */
    private long mStartTime = -1;

    /** 下载速度 */
    private long mSpeedInBytes = 0;

    /**
     *
     * 在该时间段内，下载了多少个字节
     *
     * */
    private long mDownloadingBytes = 0;

    public void reset() {
        mStartTime = -1;
        mSpeedInBytes = 0;
        mDownloadingBytes = 0;
    }

    public void downloading(long amount) {
        // The first call only starts the clock and its amount is not counted, so bytes delivered
        // before any time has passed do not inflate the speed.
        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            return ;
        }

        mDownloadingBytes += amount;
        long endTime = SystemClock.elapsedRealtime();
        if (endTime - mStartTime > 0) {
            // Bytes per millisecond times 1000: 500000 bytes over 250 ms gives 2000000 bytes per
            // second. The zero-duration case keeps the previous speed.
            mSpeedInBytes = (long) ((mDownloadingBytes / (float) (endTime - mStartTime)) * 1000);
        }
    }

    public long getSpeed() {
        return mSpeedInBytes;
    }

}
