/*
 * Sends one file over its own TcpClient connection and reports each stage to a
 * FileTransferListener as numbered file-status events. run first calls progressListener.onFileDone
 * to build a fresh SingleFileTransferStatus and speed meter. It then connects, computes a CRC32
 * when asked, opens the file stream, serializes the file info as a header and copies the bytes in
 * 16 KB chunks. Only progressListener writes the shared fileStatus and speedMeter, and each
 * outcome of the send passes through one of its callbacks before the streams and connection are
 * closed.
 */
package com.belmeno.mgpa.bilink.base;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.exception.TransferCancelException;
import com.belmeno.mgpa.bilink.exception.TransferErrorException;
import com.belmeno.mgpa.bilink.transfer.PathTagHelper;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileSendWorker implements Runnable {

    /**
     * The file to send; run may rewrite its crc32 and errorCode, and replaces its md5 while the
     * header is sent.
     */
    private BiLinkTransferFileInfo fileInfo;
    private String sessionKey;
    private int sessionType;
    private SingleFileTransferStatus fileStatus;
    private FileTransferListener eventListener;
    private TcpClient connection;
    private long lastProgressTime = System.currentTimeMillis();
    private TransferSpeedMeter speedMeter;
    /**
     * Maps stages to events: onFileDone sends 1101 with transferStatus 1, onStart 1102 with 5,
     * onFinish 1105 with 6, onError 1103 with 2; all but onFileDone stamp end and elapsed time
     * from currentFileStartTime.
     */
    private TransferProgressListener progressListener = new TransferProgressListener() {
        @Override
        public void onFileDone(BiLinkTransferFileInfo fileInfo) {

            // Clears an error left by an earlier attempt on the same file, since run aborts the
            // send when errorCode is non-zero.
            fileInfo.errorCode = 0;
            fileStatus = new SingleFileTransferStatus(fileInfo);
            speedMeter = new TransferSpeedMeter();
            fileStatus.transferStatus = 1;
            fileStatus.currentFileSize = fileInfo.size;
            fileStatus.currentFileStartTime = System.currentTimeMillis();
            BiLinkLog.debugf("[BiLink][SendWorker]","[FileStatus]: onTransferStart: %s", fileStatus.toString());
            eventListener.onFileStatus(1101, fileStatus);
        }

        @Override
        public void onFinish() {
            BiLinkLog.info("[BiLink][SendWorker]","[FileStatus]: onTransferCanceled: ");

            fileStatus.currentFileSpeed = 0;
            fileStatus.currentFileElapsedTime = System.currentTimeMillis() - fileStatus.currentFileStartTime;
            fileStatus.currentFileEndTime = System.currentTimeMillis();
            fileStatus.transferStatus = 6;
            eventListener.onFileStatus(1105, fileStatus);

        }

        @Override
        public void onProgress(long transferedSize) {
            // The size is stored on every chunk even when no event goes out, so the next report
            // carries the latest count.
            fileStatus.currentFileTransferSize = transferedSize;
            long tmpProgressTime = System.currentTimeMillis();

            // report progress at most once per second
            if ((tmpProgressTime - lastProgressTime) > 1000) {
                fileStatus.currentFileElapsedTime = System.currentTimeMillis() - fileStatus.currentFileStartTime;
                fileStatus.currentFileSpeed = speedMeter.getSpeed();
                speedMeter.reset();
                BiLinkLog.debugf("[FileStatus]: onTransferProgress: %s", new Object[]{fileStatus.toString()});

                lastProgressTime = tmpProgressTime;
                eventListener.onFileStatus(1104, fileStatus);
            }
        }

        @Override
        public void onStart() {
            fileStatus.currentFileSpeed = 0;
            fileStatus.errorCode = 0;
            fileStatus.currentFileElapsedTime = System.currentTimeMillis() - fileStatus.currentFileStartTime;
            fileStatus.currentFileEndTime = System.currentTimeMillis();
            fileStatus.transferStatus = 5;
            BiLinkLog.debugf("[BiLink][SendWorker]","[FileStatus]: onTransferFinished: file status: %s", fileStatus.toString());
            eventListener.onFileStatus(1102, fileStatus);
        }

        @Override
        public void onError(Throwable error) {
            BiLinkLog.error("[BiLink][SendWorker]","[FileStatus]: onTransferError: " + error.getMessage());
            error.printStackTrace();

            fileStatus.currentFileSpeed = 0;
            fileStatus.currentFileElapsedTime = System.currentTimeMillis() - fileStatus.currentFileStartTime;
            fileStatus.currentFileEndTime = System.currentTimeMillis();

            fileStatus.transferStatus = 2;
            eventListener.onFileStatus(1103, fileStatus);
        }
    };

    public FileSendWorker(String sessionKey, int sessionType, BiLinkTransferFileInfo fileInfo, FileTransferListener listener) {
        this.sessionKey = sessionKey;
        this.sessionType = sessionType;
        this.fileInfo = fileInfo;
        this.eventListener = listener;
    }

    @Override
    public void run() {
        TcpClient client = null;

        InputStream in = null;
        OutputStream out = null;
        BiLinkTransferFileInfo tmpFileInfo = fileInfo;
        // Saved so each exit path can put back the md5 that the header step below replaces.
        String oldMd5 = tmpFileInfo.md5;
        try {
            progressListener.onFileDone(tmpFileInfo);
            client = new TcpClient(this.sessionKey, this.sessionType);
            connection = client;
            connection.connect();
            // A failed connect sends 1002 and then throws, so the last catch also reports 1103
            // with ERR_TRANSFER_FILE_TRANSFER_EXCEPTION.
            if (!this.connection.isConnected()) {
                eventListener.onFileStatus(1002, fileStatus);
                throw new Exception("client is disconnected!");
            }

            eventListener.onFileStatus(1001, fileStatus);

            out = connection.getOutputStream();

            //check file
            if (fileInfo.crc32Check && fileInfo.crc32 == 0) {
                if ("assets:".equals(fileInfo.filePathTag)) {
                    InputStream ins = null;
                    try {
                        AssetManager am = AppContextProvider.getAssetManager();
                        ins = am.open(fileInfo.filepath);
                        fileInfo.crc32 = Crc32Checker.checksum(ins);
                    } catch (IOException e) {
                        fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_EXSIT;
                    } catch (Throwable e) {
                        fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_CRC_CALC_EXCEPTION;
                    } finally {
                        IoUtils.closeQuietly(ins);
                    }
                } else if (FileHelper.exists(fileInfo.filepath)) {
                    fileInfo.crc32 = Crc32Checker.checksum(fileInfo.filepath);
                } else {
                    fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_EXSIT;
                }
            }

            //open the file input stream
            if (tmpFileInfo.errorCode == 0) {
                try {
                    in = PathTagHelper.Companion.resolve(tmpFileInfo);
                    if (in == null) {
                        fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_EXSIT;
                    }
                } catch (Throwable e) {
                    fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_PERMISSION;
                }
            }


            // With a device sign, the header md5 becomes md5 of sign|filename followed by the
            // file's own md5; e.g. sign S and file a.png hash S|a.png and prepend that.
            String sn = DeviceSignHelper.INSTANCE.getSign();
            if (!TextUtils.isEmpty(sn)) {
                String user_flie = String.format(Locale.ENGLISH, "%s|%s", sn, fileInfo.filename);
                String user_md5 = Md5Util.md5(user_flie);
                fileInfo.md5 = String.format(Locale.ENGLISH, "%s%s", user_md5, tmpFileInfo.md5);
            }

            // The header goes out even when errorCode is set, so the receiver gets the failure
            // code before the exception below ends the send.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(fileInfo);

            if (fileInfo.errorCode != 0) {
                throw new TransferErrorException(fileInfo.errorCode);
            }

            byte[] buffer = new byte[16384];
            long transferedSize = 0;
            // Copies until read reports end of stream; if the device disconnects first, the
            // exception after the loop is reported as an error.
            while (DeviceManager.INSTANCE.isConnected()) {
                int c = in.read(buffer);
                // Flushes before onStart so every byte is pushed out before 1102 is sent.
                if (c <= 0) {
                    out.flush();
                    tmpFileInfo.md5 = oldMd5;
                    progressListener.onStart();
                    return;
                }
                // Bytes are counted before the write, so a failing write still leaves this chunk
                // in the reported progress.
                speedMeter.addBytes(c);
                transferedSize += c;
                progressListener.onProgress(transferedSize);

                out.write(buffer, 0, c);
            }

            throw new Exception("device is disconnected! send error!");

        } catch (TransferCancelException e) {
            tmpFileInfo.md5 = oldMd5;
            fileStatus.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_TRANSFER_CANCELED;
            progressListener.onFinish();
        } catch (TransferErrorException e) {
            tmpFileInfo.md5 = oldMd5;
            fileStatus.errorCode = e.errorCode;
            progressListener.onError(e);

        } catch (Throwable e) {
            tmpFileInfo.md5 = oldMd5;
            fileStatus.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_TRANSFER_EXCEPTION;
            progressListener.onError(e);
        } finally {
            // Closes the connection through the field, which is still null if the TcpClient
            // constructor threw.
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(connection);
        }

    }

}
