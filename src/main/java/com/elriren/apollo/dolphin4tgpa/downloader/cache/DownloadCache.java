/*
 * Lends one DownloadBuffer per task id, reusing buffers that were handed back to a pool before
 * allocating new ones, with every method synchronized on the cache.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.cache;

import android.util.SparseArray;

import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

import java.util.LinkedList;

public class DownloadCache implements IDownloadCache {
    private static final String TAG = "TKD_DOWN::DownloadCache";
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 64;
    private static final int DEFAULT_BYTES_SIZE = 1024 * 32;
    private LinkedList<DownloadBuffer> mCachePool;
    private SparseArray<DownloadBuffer> mUsingCache;

    public DownloadCache() {
        this.mCachePool = new LinkedList<>();
        mUsingCache = new SparseArray<>();
    }

    @Override
    public synchronized DownloadBuffer requireBuffer(int taskId) {
        DownloadBuffer cache = mUsingCache.get(taskId);
        if (cache == null) {
            // Returned buffers are taken from the head of the pool, so the oldest return is reused
            // first.
            cache = mCachePool.pollFirst();
            if (cache == null) {
                cache = newBuffer();
            }
            mUsingCache.put(taskId, cache);
        }

        cache.clear();
        cache.onRequire();

        DLogger.d(TAG, "requireBuffer ... ");
        return cache;
    }

    private DownloadBuffer newBuffer() {
        DLogger.d(TAG, "[CREATE] newBuffer");
        return new DownloadBuffer(DEFAULT_BUFFER_SIZE, DEFAULT_BYTES_SIZE);
    }

    /**
     * Moves the task's buffer to the tail of the pool; an unknown task id does nothing.
     */
    @Override
    public synchronized void remandBuffer(int taskId) {
        DownloadBuffer buffer = mUsingCache.get(taskId);
        if (buffer != null) {
            mUsingCache.remove(taskId);
            buffer.clear();
            mCachePool.addLast(buffer);
            buffer.onRemand();
        }
    }

    /**
     * Forgets both lent and pooled buffers, so later requests allocate new ones.
     */
    @Override
    public synchronized void clearAllBuffer() {
        mUsingCache.clear();
        mCachePool.clear();
    }
}
