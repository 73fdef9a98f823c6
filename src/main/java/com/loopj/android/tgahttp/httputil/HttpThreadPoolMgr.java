/*
 * Keeps a lazily created process-wide singleton around a three-thread executor that runs HTTP
 * request tasks. init must be called before executeRunnable, and unInit shuts the pool down until
 * the next init.
 */
package com.loopj.android.tgahttp.httputil;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPoolMgr {
    private static final String TAG = "HttpThreadPoolMgr";
    private static HttpThreadPoolMgr mHttpThreadPoolMgr;
    private ExecutorService mHttpExecutorService;

    public static synchronized HttpThreadPoolMgr getInstance() {
        if (mHttpThreadPoolMgr == null) {
            mHttpThreadPoolMgr = new HttpThreadPoolMgr();
        }
        return mHttpThreadPoolMgr;
    }

    public void init() {
        // Recreates the pool only when it is absent or shut down, so repeated init calls keep the
        // running one.
        if (mHttpExecutorService == null || mHttpExecutorService.isShutdown()) {
            Log.e(TAG, "HttpThreadPoolMgr init");
            mHttpExecutorService = Executors.newFixedThreadPool(3);
        }
    }

    public void executeRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        try {
            // Tasks submitted before init or after unInit are dropped without notice.
            if (mHttpExecutorService == null) {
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
            if (mHttpExecutorService != null) {
                // shutdownNow interrupts running tasks and discards queued ones; clearing the
                // field lets a later init start a new pool.
                mHttpExecutorService.shutdownNow();
            }

            mHttpExecutorService = null;
        } catch (Exception e) {
            Log.e(TAG, "unInit error : " + e.getMessage());
        }
    }

}
