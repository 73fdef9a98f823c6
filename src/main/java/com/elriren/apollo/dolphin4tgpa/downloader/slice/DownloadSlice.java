/*
 * Holds one inclusive byte range of a download task, keyed by task ID and slice index. The left
 * bound moves forward through increase as bytes are written, so getLength shrinks and isSliceDone
 * becomes true once the left bound passes the end.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.slice;

public class DownloadSlice {

    private int taskId;     /** Task ID */

    private int index;      /** 在该Task中的分片ID */

    private long mRangeLeft;     /** 当前写文件的，从哪个地方 */

    private long end;   /** 结束位置 */

    public DownloadSlice(int id, int index,long left, long right) {
        this.taskId = id;
        this.index = index;
        this.mRangeLeft = left;
        this.end = right;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getIndex() {
        return index;
    }

    public long getRangeLeft() {
        return mRangeLeft;
    }

    public long getRangeRight() {
        return end;
    }

    /**
     * Moves the left bound past bytes already written; the end never changes, so the remaining
     * range only shrinks.
     */
    public void increase(long size) {
        mRangeLeft += size;
    }

    /**
     * The end is inclusive, so a slice 0-9 is done only after 10 bytes have been added and left
     * reaches 10.
     */
    public boolean isSliceDone() {
        return mRangeLeft > end;
    }
    
    public final long getLength() {
        // Inclusive on both ends: range 0-9 gives 10, and a finished slice gives 0 or less.
        return (end - mRangeLeft + 1);
    }

    @Override
    public String toString() {
        return "[" + mRangeLeft + '-' + end + "," + getLength() + ']';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadSlice slice = (DownloadSlice) o;
        // The moving left bound is part of equality, so a slice no longer equals an earlier copy
        // of itself once increase has been called.
        return taskId == slice.taskId && index == slice.index &&
                end == slice.end && mRangeLeft == slice.mRangeLeft;
    }

    @Override
    public int hashCode() {
        int result = taskId;
        result = 31 * result + index;
        result = 31 * result + (int) (end ^ (end >>> 32));
        // The hash also mixes in the left bound, which stays consistent with equals but changes as
        // the slice progresses.
        result = 31 * result + (int) (mRangeLeft ^ (mRangeLeft >>> 32));
        return result;
    }

}
