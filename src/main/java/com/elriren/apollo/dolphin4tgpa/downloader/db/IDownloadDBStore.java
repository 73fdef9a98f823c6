/*
 * Storage contract for download tasks and their slices. Tasks can be found by id or by URL, listed
 * in full or by a selection string, mapped to and from ContentValues and cursors, updated, and
 * removed. Slices can be queried, saved, updated, removed, cleared or split for a task id. Because
 * the interface extends IDownloadTaskCommitter, a store also accepts single-column commits.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadTask;
import com.elriren.apollo.dolphin4tgpa.downloader.slice.DownloadSlice;

import java.util.List;

public interface IDownloadDBStore extends IDownloadTaskCommitter {

    public ContentValues task2ContentValues(DownloadTask task);

    public DownloadTask cursor2Task(Cursor cursor);

    public DownloadTask queryDownload(int taskId);

    public DownloadTask queryDownload(String downloadUrl);

    public List<DownloadTask> queryDownloadList();

    public List<DownloadTask> queryDownloadList(String selection);

    public void updateDownloadTask(int taskId, ContentValues contentValues);

    public void removeDownload(int taskId);

    public void removeDownload(String downloadUrl);

    public DownloadTask newDownloadTask(DownloadInfo downloadInfo);

    public List<DownloadSlice> queryDownloadSlice(int taskId);

    public void saveDownloadSlice(int taskId, List<DownloadSlice> list);

    public void updateSlice(int taskId, DownloadSlice slice);

    public void removeSlice(int taskId, DownloadSlice slice);

    public void clearSlice(int taskId);

    public List<DownloadSlice> slice(int taskId, long fileSize, long sliceSize, boolean onlyOne);

    public List<DownloadSlice> getDownloadSlice(int taskId);

    public List<DownloadTask> queryNeedResumeTaskList();

    /**
     * Generic read: the ICursorQuery supplies the table, columns, selection, arguments, order, row
     * filter and converter, and the rows come back as a list of its result type.
     */
    public <T> List<T> query(ICursorQuery<T> tCursorQuery);
}
