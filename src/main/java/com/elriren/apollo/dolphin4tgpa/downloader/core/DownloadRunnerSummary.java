/*
 * Collects timing and speed figures for one task's download, along with the summaries of its
 * workers. Values are filled through Builder, then dumpSummary writes them all to the debug log.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadRunnerSummary {
    private static final String TAG = "TKD_DOWN::DownSummary";

    public final long costTime;
    public final long avgSpeed;
    public final DownloadTask task;

    /**
     * Filled only by Builder.build, since the constructor is private and no other method adds to
     * this list.
     */
    private final List<DownloadWorkerSummary> summaryList = new ArrayList<>();

    private DownloadRunnerSummary(DownloadTask task, long costTime, long avgSpeed) {
        this.task = task;
        this.costTime = costTime;
        this.avgSpeed = avgSpeed;
    }

    /**
     * Logs nothing at all when task is null, including the worker summaries. Otherwise it writes
     * one task line, then one line per worker summary in the order they were added.
     */
    public void dumpSummary() {
        if (this.task != null) {
            DLogger.d(TAG, "TASK_ID=[" + task.getTaskId() + "], name=[" + task.getFileName() + "], size=[" + task.getDownloadedSize() + "]" +
                ", cost=[" + costTime + "], speed=[" + avgSpeed + "]");

            for (DownloadWorkerSummary summary : summaryList) {
                DLogger.d(TAG, "TASK_ID=[" + task.getTaskId() + "] " + summary.toString());
            }
        }
    }

    public static final class Builder {
        /**
         * The builder keeps its own list; build copies its entries into the summary, so summaries
         * added after build do not reach that instance.
         */
        private List<DownloadWorkerSummary> list = new ArrayList<>();
        DownloadTask task;
        /**
         * costTime and avgSpeed default to 0 when their setters are never called.
         */
        long costTime;
        long avgSpeed;


        public Builder task(DownloadTask task) {
            this.task = task;
            return this;
        }

        public Builder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public Builder avgSpeed(long avgSpeed) {
            this.avgSpeed = avgSpeed;
            return this;
        }

        public Builder addDownloadWorkerSummary(DownloadWorkerSummary summary) {
            list.add(summary);
            return this;
        }

        /**
         * Every setter is optional; calling build with no task yields a summary whose dumpSummary
         * prints nothing.
         */
        public DownloadRunnerSummary build() {
            DownloadRunnerSummary downloadRunnerSummary = new DownloadRunnerSummary(task, costTime, avgSpeed);
            downloadRunnerSummary.summaryList.addAll(list);
            return downloadRunnerSummary;
        }
    }


}
