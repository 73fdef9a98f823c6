/*
 * Defines what a download file writer offers: choose the target file, write buffers at absolute
 * offsets, flush to storage, close, read the file size and rename the finished file.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.writer;

import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadException;

import java.io.File;
import java.nio.ByteBuffer;

public interface IDownloadFileWriter {
	public void setWriteFile(File aWriteFile) throws DownloadException;

	public int write(ByteBuffer aBuffer, long aPosition) throws Exception;

	public void flush() throws DownloadException;

	public void close() throws DownloadException;

	public long getFileSize() throws DownloadException;

	public boolean renameFile(String aPathToRename) throws DownloadException;
}
