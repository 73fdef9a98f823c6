/*
 * Copies bytes from an InputStream into a reusable direct ByteBuffer, staging each read through a
 * heap byte array, and stops once the requested amount or the end of the stream is reached.
 * Callers fill it with read, then take the filled region from getBuffer, which flips it for
 * reading. Time spent on whole fills and on stream reads adds up in milliseconds until onRequire
 * resets it.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.cache;

import android.os.SystemClock;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadDebug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DownloadBuffer {
    private static final String TAG = "TKD_DOWN::DownloadBuffer";
    private final int mBufferSize;
    private final ByteBuffer mInnerBuffer;
    private final byte[] mBytes;

    private long mTotalTime = 0;
    private long mReadTime = 0;
    private long mCopyTime = 0;

    /**
     * Capacity is bufferSize plus bytesSize, while a single fill never stores more than bufferSize
     * bytes.
     */
    DownloadBuffer(int bufferSize, int bytesSize) {
        this.mBufferSize = bufferSize;
        this.mInnerBuffer = ByteBuffer.allocateDirect(bufferSize + bytesSize);
        this.mBytes = new byte[bytesSize];
    }

    public int read(InputStream inputStream, long expectSize) throws IOException {
        DownloadDebug.beginSection("read_bytes");
        long beginTime = SystemClock.elapsedRealtime();
        int result = doRead(inputStream, expectSize);
        long elapseTime = SystemClock.elapsedRealtime() - beginTime;
        mTotalTime += elapseTime;
        DownloadDebug.endSection();
        return result;
    }

    private int doRead(InputStream datasource, long min) throws IOException {
        ((Buffer) mInnerBuffer).clear();

        // A negative expectSize means no limit beyond mBufferSize; with a 64 KiB buffer,
        // expectSize 10000 requests 10000 bytes and -1 requests 65536.
        final long request = (min < 0) ? mBufferSize : Math.min(min, mBufferSize);

        int readLength = (int) Math.min(request, (long) mBytes.length);
        if (request == 0) {
            return -1;
        }
        int totalRead = 0;

        while (true) {
            long readTimeSlot = SystemClock.elapsedRealtime();
            int read = datasource.read(mBytes, 0, readLength);
            mReadTime += SystemClock.elapsedRealtime() - readTimeSlot;

            // End of stream returns the bytes already gathered, or -1 when none were.
            if (read == -1) {
                return totalRead > 0 ? totalRead : read;
            }
            // A zero-length read stores nothing, and the loop asks again with the same length.
            if (read != 0) {
                long copyTimeSlot = SystemClock.elapsedRealtime();
                mInnerBuffer.put(mBytes, 0, read);
                mCopyTime += SystemClock.elapsedRealtime() - copyTimeSlot;
                totalRead += read;
                ((Buffer) mInnerBuffer).position(totalRead);

                if (totalRead >= request) {
                    return totalRead;
                }

                // Shrinks the next read to what is still missing, so the total never exceeds
                // request; 65536 requested through a 32768-byte array takes two full reads.
                readLength = (int) Math.min(request - totalRead, mBytes.length);
            }
        }
    }

    public ByteBuffer getBuffer() {
        ((Buffer) mInnerBuffer).flip();
        return mInnerBuffer;
    }

    public void clear() {
        ((Buffer) mInnerBuffer).clear();
    }

    /**
     * Called when the buffer goes back to the pool; it does nothing here.
     */
    void onRemand() {

    }

    void onRequire() {
        mTotalTime = mReadTime = mCopyTime = 0;
    }

    public final long getTotalTime() {
        return mTotalTime;
    }

    public final long getReadTime() {
        return mReadTime;
    }
}
