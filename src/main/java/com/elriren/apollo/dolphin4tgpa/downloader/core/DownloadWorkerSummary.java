/*
 * Holds a read-only record of one download worker's run: its id, its connect, read, write, sleep
 * and total times, its retry and redirect counts, its average speed, and the left and right ends
 * of its range. Only the nested Builder can create one, and build copies the builder's current
 * values into the final fields. Any value the builder never set stays zero, because the builder's
 * fields start at Java defaults.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

public class DownloadWorkerSummary {
    public final int workerId;
    public final long connectTime;
    public final long readTime;
    public final long writeTime;
    public final long sleepTime;
    public final long totalTime;
    public final int retryTimes;
    public final int redirectTimes;
    public final long avgSpeed;

    public final long rangeLeft;
    public final long rangeRight;

    /**
     * The parameters put totalTime before readTime, which differs from the field order. build
     * passes its arguments in this same order, so a new argument must go in the same place in both
     * lists, or adjacent long values would swap without any compile error.
     */
    private DownloadWorkerSummary(int workerId, long connectTime, long totalTime, long readTime,
                                  long writeTime, long sleepTime, int retryTimes,
                                  int redirectTimes, long avgSpeed, long rangeLeft,
                                  long rangeRight) {
        this.workerId = workerId;
        this.connectTime = connectTime;
        this.totalTime = totalTime;
        this.readTime = readTime;
        this.writeTime = writeTime;
        this.sleepTime = sleepTime;
        this.retryTimes = retryTimes;
        this.redirectTimes = redirectTimes;
        this.avgSpeed = avgSpeed;
        this.rangeLeft = rangeLeft;
        this.rangeRight = rangeRight;
    }

    @Override
    public String toString() {
        // Produces one log line. For example, worker 2 on range 0-1023 with 3 retries gives
        // "WORKER_ID=[2] (0-1023), conn_t=[...], ..., retry_t=[3], 302=[0], speed=[...]". The 302
        // label prints redirectTimes.
        return "WORKER_ID=[" + workerId + "] " + "(" + rangeLeft + "-" + rangeRight + ")"
                + ", conn_t=[" + connectTime + "]"
                + ", total_t=[" + totalTime + "] read_t=[" + readTime + "]"
                + ", write_t=[" + writeTime + "]"
                + ", sleep_t=[" + sleepTime + "]"
                + ", retry_t=[" + retryTimes + "]"
                + ", 302=[" + redirectTimes + "]"
                + ", speed=[" + avgSpeed + "]";
    }

    /**
     * The setters come in two kinds: the add methods sum into their field across calls, and the
     * rest overwrite it. Every setter returns this, so calls can be chained.
     */
    public static final class Builder {
        int workerId;
        long connectTime;
        long readTime;
        long writeTime;
        long sleepTime;
        long totalTime;
        int retryTimes;
        int redirectTimes;
        long avgSpeed;

        long rangeLeft;
        long rangeRight;

        public Builder() {
        }

        public Builder workerId(int workerId) {
            this.workerId = workerId;
            return this;
        }

        /**
         * Accumulates. addConnectTime(120) followed by addConnectTime(80) leaves 200, whereas
         * readTime(120) followed by readTime(80) leaves 80.
         */
        public Builder addConnectTime(long connectTime) {
            this.connectTime += connectTime;
            return this;
        }

        public Builder totalTime(long totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        public Builder readTime(long readTime) {
            this.readTime = readTime;
            return this;
        }

        public Builder addWriteTime(long writeTime) {
            this.writeTime += writeTime;
            return this;
        }

        public Builder addSleepTime(long sleepTime) {
            this.sleepTime += sleepTime;
            return this;
        }

        /**
         * Takes no argument and counts one retry per call, so three calls build a summary with
         * retryTimes of 3.
         */
        public Builder addRetryTimes() {
            this.retryTimes++;
            return this;
        }

        public Builder redirectTimes(int redirectTimes) {
            this.redirectTimes = redirectTimes;
            return this;
        }

        public Builder avgSpeed(long avgSpeed) {
            this.avgSpeed = avgSpeed;
            return this;
        }

        public Builder rangeLeft(long rangeLeft) {
            this.rangeLeft = rangeLeft;
            return this;
        }

        public Builder rangeRight(long rangeRight) {
            this.rangeRight = rangeRight;
            return this;
        }

        /**
         * Each call makes a new summary from the current values without resetting the builder, so
         * later add calls keep adding to the same totals.
         */
        public DownloadWorkerSummary build() {
            return new DownloadWorkerSummary(workerId, connectTime, totalTime, readTime, writeTime,
                    sleepTime, retryTimes, redirectTimes, avgSpeed, rangeLeft, rangeRight);
        }
    }
}
