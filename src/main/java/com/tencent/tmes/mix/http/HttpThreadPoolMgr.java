/*
 * Holds the single executor on which every HttpBaseProxy request runs. It is a lazily created
 * singleton whose three-thread pool exists only between init and unInit. Runnables submitted
 * outside that window are dropped without notice, so the request's callback never fires.
 */
package com.tencent.tmes.mix.http;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPoolMgr {

    private static final String TAG = "HttpThreadPoolMgr";
    private static HttpThreadPoolMgr mHttpThreadPoolMgr = null;
    /**
     * Http线程池
     */
    private ExecutorService mHttpExecutorService;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpThreadPoolMgr getInstance() {
        if (mHttpThreadPoolMgr == null) {
            mHttpThreadPoolMgr = new HttpThreadPoolMgr();
        }
        return mHttpThreadPoolMgr;
    }

    public void init() {
        // Calling init while the pool is running keeps the existing pool; after unInit a new one
        // is created.
        if (mHttpExecutorService == null || mHttpExecutorService.isShutdown()) {
            Log.e(TAG, "HttpThreadPoolMgr init");
            mHttpExecutorService = Executors.newFixedThreadPool(3);
        }
    }

    public void executeRunnable(Runnable runnable) {
        try {
            if (null == runnable) {
                return;
            }

            // Null until init has run and again after unInit, so a postReq issued then sends
            // nothing.
            if (null == mHttpExecutorService) {
                return;
            }

            if (mHttpExecutorService.isShutdown()) {
                return;
            }

            mHttpExecutorService.execute(runnable);
        } catch (Exception e) {
            Log.e(TAG, "executeRunnable error : " + e.getMessage());
        }

    }

    public void unInit() {

        try {
            Log.e(TAG, "HttpThreadPoolMgr unInit");
            if (null != mHttpExecutorService) {
                // shutdownNow interrupts running requests and discards queued ones, so their
                // callbacks may never run.
                mHttpExecutorService.shutdownNow();
            }

            // Clearing the field lets a later init build a fresh pool.
            mHttpExecutorService = null;
        } catch (Exception e) {
            Log.e(TAG, "unInit error : " + e.getMessage());
        }
    }
}
