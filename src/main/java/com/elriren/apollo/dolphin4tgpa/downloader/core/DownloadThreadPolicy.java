/*
 * Supplies the one thread pool that runs downloads, exposed only through an IDownloadExecutor.
 * With no core threads, no upper bound and a SynchronousQueue, every submitted job goes straight
 * to an idle thread or to a newly created one, and threads idle for 60 seconds end. Each thread
 * names itself with a running number when it starts.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadThreadPolicy {

    private static final String TAG = "TKD_DOWN::DownloadThreadPolicy";

    /**
     * 线程的名称前缀
     */
    private static final String THREAD_NAME_HEADER = "down-pool-";

    private static final int CORE_POOL_SIZE = 0;
    private static final int MAX_POOL_SIZE = Integer.MAX_VALUE;
    /**
     * Counted in seconds through the TimeUnit below, so 60 seconds.
     */
    private static final long DEFAULT_KEEP_TIME = 60L * 1;

    private static AtomicInteger sThreadCount = new AtomicInteger(0);

    /**
     * A SynchronousQueue holds no jobs, so with an unbounded maximum the pool never queues work
     * and instead adds a thread whenever none is idle.
     */
    private static ThreadPoolExecutor sDownloadPoolExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            DEFAULT_KEEP_TIME,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return createNewThread(r);
                }
            }
    );

    /**
     * The name is set from inside run, on the new thread itself; the counter only grows, so names
     * come out as down-pool-1, down-pool-2 and so on, even after earlier threads have ended.
     */
    private static Thread createNewThread(final Runnable r) {
        // 创建线程
        return new Thread() {
            @Override
            public void run() {
                try {
                    this.setName(THREAD_NAME_HEADER + sThreadCount.incrementAndGet());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != r) {
                    r.run();
                }
            }
        };
    }

    /**
     * Wraps the pool so that callers can only submit jobs and cannot shut it down or change its
     * settings.
     */
    private static IDownloadExecutor sDownloadExecutor = new IDownloadExecutor() {
        @Override
        public void execute(Runnable runnable) {
            sDownloadPoolExecutor.execute(runnable);
        }
    };


    public static IDownloadExecutor getDownloadExecutor() {
        return sDownloadExecutor;
    }
}
