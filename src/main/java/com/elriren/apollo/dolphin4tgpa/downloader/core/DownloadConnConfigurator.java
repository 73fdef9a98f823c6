/*
 * Adapts the connection timeout, read timeout and retry limit for one download to its measured
 * throughput. Callers record downloaded bytes and the connect time, then call canRetry. canRetry
 * first re-evaluates the speed over the window since the last evaluation, then compares the retry
 * count with the limit. retryAndGetSleepTime counts a retry and returns how long to wait. Timeouts
 * start at 10 s for connect and 15 s for read, with a limit of 5 retries.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.os.SystemClock;

import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

import java.util.concurrent.atomic.AtomicInteger;

class DownloadConnConfigurator implements IDownloadConnConfigurator {

    private static final String TAG = "TKD_DOWN::Configurator";

    enum Level {
        LOW, MEDIUM, HIGH, EXCELLENT, UNKNOWN
    }

    /**
     * Speed thresholds in bytes per second: 150 KiB, 550 KiB and 2 MiB.
     */
    private static final long SPEED_LEVEL_LOW = 150 * 1024;
    private static final long SPEED_LEVEL_MEDIUM = 550 * 1024;
    private static final long SPEED_LEVEL_HIGH = 2 * 1024 * 1024;
    private static final long MIN_FILE_SIZE = 50 * 1024 * 1024;

    private static final int DEFAULT_CONN_TIMEOUT = 10 * 1000;
    private static final int MEDIUM_READ_TIMEOUT = 20 * 1000;
    private static final int LOW_READ_TIMEOUT = 30 * 1000;
    private static final int HIGH_READ_TIMEOUT = 15 * 1000;
    private static final int MAX_CONN_TIMEOUT = 30 * 1000;

    private static final int MIN_RETRY_TIMES = 5;
    private static final int MAX_RETRY_TIMES = 10;

    /**
     * Indexed by the retry count after incrementing, so the first retry uses index 1.
     */
    private static final int[] SLEEP_TIME = new int[]{
            2 * 1000, 2 * 1000, 4 * 1000, 3 * 1000, 4 * 1000,
            2 * 1000, 2 * 1000, 3 * 1000, 4 * 1000
    };
    private static final int DEFAULT_SLEEP_TIME = 2 * 1000;

    private AtomicInteger mRetryTimes = new AtomicInteger(0);
    private long mRecordDownloadingBytes = 0;
    private long mRecordStartTime = 0;

    private long mRecordConnectTime = 0;

    private int mConfigConnTimeout;
    private int mConfigReadTimeout;
    private int mConfigMaxRetryTimes;

    DownloadConnConfigurator() {
        this.mConfigConnTimeout = DEFAULT_CONN_TIMEOUT;
        this.mConfigReadTimeout = HIGH_READ_TIMEOUT;
        this.mConfigMaxRetryTimes = MIN_RETRY_TIMES;
    }

    @Override
    public int getReadTimeout() {
        return mConfigReadTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return mConfigConnTimeout;
    }

    @Override
    public boolean canRetry() {
        doEvaluateNetwork();

        return mRetryTimes.get() < mConfigMaxRetryTimes;
    }

    @Override
    public int retryAndGetSleepTime() {
        int ret;
        // Example: the first retry waits SLEEP_TIME[1] = 2000 ms; from the ninth retry on, the
        // count reaches the table length and 2000 ms is used.
        int retry = mRetryTimes.incrementAndGet();
        if (retry >= SLEEP_TIME.length) {
            ret = DEFAULT_SLEEP_TIME;
        } else {
            ret = SLEEP_TIME[retry];
        }
        return ret;
    }

    private void reset() {
        mRecordDownloadingBytes = 0;
        mRecordStartTime = 0;
        mRecordConnectTime = 0;
    }

    @Override
    public int getCurrentRetryTime() {
        return mRetryTimes.get();
    }

    @Override
    public void recordDownloading(long bytes) {
        mRecordDownloadingBytes += bytes;
        // The measuring window starts at the first bytes recorded after a reset.
        if (mRecordStartTime == 0) {
            mRecordStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void recordConnectTime(long connectTime) {
        mRecordConnectTime = connectTime;
    }

    // Adapts timeouts and retry limit to the measured download speed
    private void doEvaluateNetwork() {
        long elapsedTime = SystemClock.elapsedRealtime();
        // If no bytes were recorded since the last reset, or no time has elapsed, the settings
        // stay unchanged.
        if (mRecordStartTime > 0 && elapsedTime - mRecordStartTime > 0) {
            long usedTime = elapsedTime - mRecordStartTime;

            // Bytes per millisecond times 1000 gives bytes per second; 1,000,000 bytes over 4000
            // ms is 250000 B/s, which falls in MEDIUM.
            long speed = (long) (((float) mRecordDownloadingBytes / usedTime) * 1000);

            Level level;
            int readTimeout = MEDIUM_READ_TIMEOUT;
            int connTimeout;
            int maxRetryTimes = MIN_RETRY_TIMES;
            // The do/while(false) lets each tier break out once its level is chosen; the connect
            // time is scaled by 2, 1.5, 1.2 or 1 from slowest to fastest.
            do {
                if (speed < SPEED_LEVEL_LOW) {
                    level = Level.LOW;
                    connTimeout = (int) (mRecordConnectTime * 2f);
                    maxRetryTimes = MAX_RETRY_TIMES;
                    readTimeout = LOW_READ_TIMEOUT;
                    break;
                }

                if (speed < SPEED_LEVEL_MEDIUM) {
                    level = Level.MEDIUM;
                    connTimeout = (int) (mRecordConnectTime * 1.5f);
                    maxRetryTimes = MAX_RETRY_TIMES;
                    break;
                }

                if (speed < SPEED_LEVEL_HIGH) {
                    level = Level.HIGH;
                    connTimeout = (int) (mRecordConnectTime * 1.2f);
                    break;
                }

                level = Level.EXCELLENT;
                connTimeout = (int) mRecordConnectTime;

                readTimeout = HIGH_READ_TIMEOUT;

            } while (false);

            // The retry limit can only grow, and the connect timeout is clamped to 10000–30000; a
            // 4000 ms connect time in MEDIUM gives 6000, which is raised to 10000.
            mConfigMaxRetryTimes = Math.max(mConfigMaxRetryTimes, maxRetryTimes);
            mConfigConnTimeout = Math.min(Math.max(DEFAULT_CONN_TIMEOUT, connTimeout), MAX_CONN_TIMEOUT);
            mConfigReadTimeout = readTimeout;

            DLogger.d(TAG, "[UPDATE_CONFIGURATOR] usedTime=[" + usedTime + "]," +
                    "speed=[" + speed + "],conn_time=[" + mRecordConnectTime + "]," +
                    "downloading_bytes=[" + mRecordDownloadingBytes + "],level=[" + level + "]," +
                    "maxRetryTimes=[" + mConfigMaxRetryTimes + "]," +
                    "readTimeout=[" + mConfigReadTimeout + "],connTimeout=[" + mConfigConnTimeout + "]");

            // Clearing the window makes the next evaluation measure only traffic recorded after
            // this one.
            reset();
        } else {
            DLogger.d(TAG, "[IGNORE_START_EVALUATE]");
        }
    }
}
