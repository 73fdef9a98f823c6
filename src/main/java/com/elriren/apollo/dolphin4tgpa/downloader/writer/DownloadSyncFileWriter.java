/*
 * Writes downloaded bytes into a file at caller-given positions, through a FileChannel taken from
 * a RandomAccessFile opened read-write, and turns failures into DownloadException codes.
 * setWriteFile must run before write, flush or close, since they use the channel it opens. Calling
 * it again closes the earlier file and channel first. renameFile closes the file before moving it,
 * so further writes need a new setWriteFile. Messages built by appendException carry the current
 * file path.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.writer;

import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadException;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

/**
 * 同步方式写入文件
 * 
 */

public class DownloadSyncFileWriter implements IDownloadFileWriter {
	private static final String TAG = "TKD_DOWN::DownWriter";
	private final int	mTaskId;
	private File		mFile;
	/**
	 * Channel of mRandomAccessFile; setWriteFile replaces both together and close shuts both.
	 */
	private FileChannel	mFileChannel;

	private RandomAccessFile	mRandomAccessFile;

	public DownloadSyncFileWriter(int aTaskId) {
		this.mTaskId = aTaskId;
	}

	@Override
	public void setWriteFile(File aWriteFile) throws DownloadException {
		mFile = aWriteFile;
		// Release handles left by an earlier call so repeated setWriteFile calls do not leak them;
		// errors here are only printed.
		if (mRandomAccessFile != null) {
			try {
				mRandomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mFileChannel != null) {
			try {
				mFileChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Mode "rw" creates a missing file and keeps existing bytes, so data already written
			// at other offsets stays in place.
			mRandomAccessFile = new RandomAccessFile(mFile, "rw");
		} catch (Exception e) {
			String reportStr = "Folder[" + DownloadUtils.generateFileReportString((mFile).getParentFile())
					+ "],File[" + DownloadUtils.generateFileReportString(aWriteFile) + "]";
			throw new DownloadException(-300009,
					appendException(e, reportStr));
		}
		mFileChannel = mRandomAccessFile.getChannel();
		DLogger.d(TAG, "setTempFilePath TASK_ID=[" + mTaskId + "], file=[" + mFile.getAbsolutePath() + "]");

	}

	/**
	 * 返回实际写入的字节数
	 */
	@Override
	public int write(ByteBuffer aBuffer, long aPosition) throws Exception {
		int writeCount = 0;
		try {
			// A positional write leaves the channel position unchanged, so parts can land at any
			// offset; it may write fewer bytes than the buffer holds, and the returned count tells
			// the caller how many.
			writeCount = mFileChannel.write(aBuffer, aPosition);
		} catch (Exception e) {
			// A negative position maps to -300003, a read-only channel to -300004 and a closed
			// channel to -300005; any other failure becomes a plain IOException.
			throw (e instanceof IllegalArgumentException) ? new DownloadException(
					-300003,
					appendException(e, "Position err, position=" + aPosition)) : ((e instanceof NonWritableChannelException) ? new DownloadException(
					-300004,
					appendException(e, "Channel Read Only")) : (e instanceof ClosedChannelException) ? new DownloadException(
					-300005,
					appendException(e, "Channel Closed")) : new IOException(appendException(e, null)));
		}

		return writeCount;
	}

	private String appendException(Exception ori, String exceptionDetail) {
		// With no detail the Err part is dropped, for example Ori:{msg} Detail:{/path/file}.
		if (TextUtils.isEmpty(exceptionDetail)) {
			return "Ori:{" + ori.getMessage() + "} Detail:{" + mFile.getAbsolutePath() + "}";
		}

		return "Ori:{" + ori.getMessage() + "} Err:{" + exceptionDetail + "} Detail:{" + mFile.getAbsolutePath() + "}";
	}

	@Override
	public void flush() throws DownloadException {
		DLogger.d(TAG, "flush TASK_ID=[" + mTaskId + "]");
		// force(false) syncs file content but not metadata; it is skipped once the channel is
		// closed.
		if (mFileChannel.isOpen()) {
			try {
				mFileChannel.force(false);
			} catch (Exception e) {
				throw new DownloadException(-300007, appendException(e,
						null));
			}
		}
	}

	@Override
	public void close() throws DownloadException {
		DLogger.d(TAG, "close TASK_ID=[" + mTaskId + "]");
		try {
			// The file closes before its channel; if this throws -300008, the channel close below
			// does not run.
			mRandomAccessFile.close();
		} catch (Exception e) {
			e.printStackTrace();

			throw new DownloadException(-300008, appendException(e,
					"RAF_CLOSE_ERR"));
		}

		try {
			mFileChannel.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(-300008, appendException(e,
					"CHANNEL_CLOSE_ERR"));
		}
	}

	@Override
	public long getFileSize() throws DownloadException {
		// Gives -1 when no file was set; File.length() gives 0 for a file that does not exist.
		long fileSize = -1;
		if (mFile != null) {
			fileSize = mFile.length();
		}
		return fileSize;
	}

	@Override
	public boolean renameFile(String aPathToRename) throws DownloadException {
		// Closing first means the rename acts on a file with no handles open here; a close failure
		// surfaces as -300008.
		close();
		if (mFile != null) {
			try {
				File target = new File(aPathToRename);
				boolean renameResult = mFile.renameTo(target);
				DLogger.d(TAG, "renameFile TASK_ID=[" + mTaskId + "], rename=[" + mFile.getAbsolutePath() + "]=>["
						+ aPathToRename + "], result=[" + renameResult + "]");
				// A false result from renameTo is raised as an exception so it is reported as
				// -300001 with details of both files.
				if (!renameResult) {
					StringBuilder reportBuilder = new StringBuilder();
					reportBuilder.append(DownloadUtils.generateFileReportString(mFile)).append(
							DownloadUtils.generateFileReportString(target));
					throw new Exception("Err=[" + mFile.getAbsolutePath() + "]=>[" + aPathToRename + "]" + " Detail=["
							+ reportBuilder.toString() + "]");
				}
			} catch (Exception e) {
				throw new DownloadException(-300001, appendException(e,
						"Rename To=[" + aPathToRename + "]"));
			}

			return true;
		}
		return false;
	}
}
