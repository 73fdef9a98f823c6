/*
 * Splits a task's byte range, from start to start+length-1, into one, two or three inclusive
 * DownloadSlice ranges chosen by total size. Under 20 MB, or when a single slice is forced, one
 * slice covers everything. Otherwise the first slice is about 1% larger than an even share, middle
 * slices get an equal share of the rest, and the last slice always ends exactly at start+length-1
 * to absorb rounding.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.slice;

import java.util.LinkedList;
import java.util.List;

public class DownloadSliceUtils {

    private static final float FIRST_SLICE_BONUS = 0.01f; // 1%

    private static final long MB = 1024 * 1024;
    private static final long TWO_WORKER_SIZE_LIMIT = 20 * MB;
    private static final long THREE_WORKER_SIZE_LIMIT = 50 * MB;

    public static List<DownloadSlice> slice(int taskId, long start, long length, boolean singleSlice) {
        List<DownloadSlice> rangeArray = new LinkedList<DownloadSlice>();
        int maxWorker;
        // 强制单片或Length 小于20M时，采用单线程下载
        if (singleSlice || length < TWO_WORKER_SIZE_LIMIT) {
            maxWorker = 1;
        } else if (length < THREE_WORKER_SIZE_LIMIT) {
            maxWorker = 2;
        } else {
            maxWorker = 3;
        }

        long left;
        long right;
        if (maxWorker == 1) {
            rangeArray.add(new DownloadSlice(taskId, 0, start, (start + length - 1)));
        } else {
            // Ceiling division gives the even share; for 60 MB and three workers that is exactly
            // 20 MB.
            left = (length + maxWorker - 1) / maxWorker;
            float r = left;
            // The sum is computed in float, so for large sizes firstSize is only approximately the
            // share plus 1%.
            long firstSize = (long) ((left + r * FIRST_SLICE_BONUS));
            left = start;
            right = start;
            // Middle slices split what remains after the first slice; integer division may leave
            // bytes over, and the last slice picks them up.
            long normalSize = (length - firstSize) / (maxWorker - 1);
            for (int i = 0; i < maxWorker; ++i) {
                if (i == 0) {
                    // right = left + firstSize makes the first slice firstSize+1 bytes long,
                    // because the end is inclusive.
                    right = left + firstSize;
                } else if (i == maxWorker - 1) {
                    right = start + length - 1; // the final one
                } else {
                    right = right + normalSize;
                }

                rangeArray.add(new DownloadSlice(taskId, i, left, right));
                // The next slice starts one byte after this inclusive end, so slices touch without
                // overlap or gap.
                left = right + 1;
            }
        }

        return rangeArray;
    }

}
