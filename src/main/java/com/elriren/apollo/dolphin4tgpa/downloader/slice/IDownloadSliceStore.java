/*
 * Declares one method that splits a task's content range into slices.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.slice;

import java.util.List;

public interface IDownloadSliceStore {

    public List<DownloadSlice> slice(int taskId, long offset, long contentLength);

}
