package com.tencent.tmgp.Common;

import android.os.Process;
import android.os.SystemClock;

/**
 * One background sample of the process's memory and CPU use, started on construction. It leaves
 * the PSS total (kB) in SGameUtility.pssTotal and the share of all cores used over the sample (in
 * percent) in SGameUtility.cpuUsage, which the engine reads later.
 */
class GetPssTotalThread extends Thread {
    private static final long SAMPLE_MS = 1000;

    GetPssTotalThread() {
        super("GetPssTotalThread");
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        long wall0 = SystemClock.elapsedRealtime();
        long cpu0 = Process.getElapsedCpuTime();
        SGameUtility.pssTotal = SGameUtility.getPssTotalImmediately();
        try {
            Thread.sleep(SAMPLE_MS);
        } catch (InterruptedException e) {
            return;
        }
        long wall = SystemClock.elapsedRealtime() - wall0;
        long cpu = Process.getElapsedCpuTime() - cpu0;
        if (wall > 0) {
            SGameUtility.cpuUsage = 100.0 * cpu / wall / Runtime.getRuntime().availableProcessors();
        }
    }
}
