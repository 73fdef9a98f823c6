/*
 * Receives one file over an already connected socket: a serialized BiLinkTransferFileInfo header
 * comes first, then the raw file bytes follow on the same stream and are written under a temporary
 * name below the app root directory. The anonymous TransferProgressListener owns the per-file
 * status object and turns each stage (start, throttled progress, verified completion, error,
 * cancellation) into an event on the FileTransferListener. run reads the header, then checks the
 * header error code, the destination directory, the optional device signature and the resolved
 * path. After that it copies bytes while feeding a CRC32 or MD5 checker and the speed meter. If
 * reading the header fails, the socket is closed without any callback, because no status object
 * exists yet.
 */
package com.belmeno.mgpa.bilink.base;

import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.exception.TransferCancelException;
import com.belmeno.mgpa.bilink.exception.TransferErrorException;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;

public class FileReceiveWorker implements java.lang.Runnable {
    private FileTransferListener callback;
    private BiLinkTransferFileInfo fileInfo;
    private SingleFileTransferStatus transferStatus;
    private TransferSpeedMeter speedMeter;
    /**
     * Starts at construction time, so the first progress event fires only after more than a second
     * has passed since the worker was created; it is updated on each emitted progress event.
     */
    private long lastProgressTime = System.currentTimeMillis();
    private java.net.Socket socket;
    /**
     * Set only after the target path passes the directory check; onError passes it to
     * FileHelper.deleteFile to remove the partial file, while cancellation leaves the file in
     * place.
     */
    private String filePath;
    /**
     * Created only when the header asks for CRC32; in that case the MD5 digester is never fed,
     * even if MD5 was also requested.
     */
    private Crc32Checker crc32Checker;
    private Md5Digester md5Checker;

    /**
     * transferStatus and speedMeter are created by onFileDone, so onFileDone must run before the
     * other methods here; only onError guards against a null status.
     */
    private TransferProgressListener listener = new TransferProgressListener() {
        @Override
        public void onStart() {
            // Runs after the checksum passes: the status becomes 5 with zero speed and final
            // timings, reported as event 2102.
            transferStatus.transferStatus = 5;
            transferStatus.currentFileSpeed = 0;
            transferStatus.currentFileElapsedTime = java.lang.System.currentTimeMillis() - transferStatus.currentFileStartTime;
            transferStatus.currentFileEndTime = java.lang.System.currentTimeMillis();
            BiLinkLog.debug("[BiLink][ReceiveWorker]","[FileStatus]: onTransferFinished: file status: " + transferStatus.toString());

            callback.onFileStatusEnd(2102, transferStatus);
        }

        @Override
        public void onProgress(long progress) {
            transferStatus.currentFileTransferSize = progress;
            long now = System.currentTimeMillis();
            // The size is updated on every chunk, but elapsed time, speed and event 2103 only when
            // more than 1000 ms have passed since the last report. Resetting the meter afterwards
            // makes the speed cover only the latest window.
            if (now - lastProgressTime > 1000L) {
                transferStatus.currentFileElapsedTime = java.lang.System.currentTimeMillis() - transferStatus.currentFileStartTime;
                transferStatus.currentFileSpeed = speedMeter.getSpeed();
                speedMeter.reset();
                lastProgressTime = now;
                BiLinkLog.debugf("[FileStatus]: onTransferProgress: %s", new Object[]{transferStatus.toString()});
                callback.onFileStatusEnd(2103, transferStatus);
            }
        }

        @Override
        public void onError(java.lang.Throwable error) {
            com.belmeno.mgpa.bilink.util.BiLinkLog.error("[BiLink][ReceiveWorker]","onTransferError: " + error.getMessage());
            error.printStackTrace();

            // Deletion happens before the null check, so a partial file is removed even when no
            // status can be reported.
            FileHelper.deleteFile(filePath);

            // transferStatus is still null only if onFileDone never completed.
            if (transferStatus == null) {
                BiLinkLog.error("[BiLink][ReceiveWorker]","onTransferError: socket exception!");
                return;
            }

            // Header, path, signature and checksum failures carry their own code; any other
            // throwable, such as an I/O error or the invalid file name IOException, maps to the
            // generic transfer exception code.
            if (error instanceof com.belmeno.mgpa.bilink.exception.TransferErrorException) {
                transferStatus.errorCode = ((com.belmeno.mgpa.bilink.exception.TransferErrorException) error).errorCode;
            } else {
                transferStatus.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_TRANSFER_EXCEPTION;
            }
            transferStatus.currentFileSpeed = 0;
            transferStatus.currentFileElapsedTime = java.lang.System.currentTimeMillis() - transferStatus.currentFileStartTime;
            transferStatus.currentFileEndTime = java.lang.System.currentTimeMillis();
            transferStatus.transferStatus = 2;
            callback.onFileStatusEnd(2104, transferStatus);
        }

        @Override
        public void onFinish() {
            BiLinkLog.info("[BiLink][ReceiveWorker]","[FileStatus]: onTransferCanceled: ");
            transferStatus.currentFileSpeed = 0;
            transferStatus.currentFileElapsedTime = java.lang.System.currentTimeMillis() - transferStatus.currentFileStartTime;
            transferStatus.currentFileEndTime = java.lang.System.currentTimeMillis();
            // Reached when ReceiveJobManager reports a reset mid-transfer: status 6 with the
            // canceled code, sent through onFileStatus as 1105 rather than through
            // onFileStatusEnd.
            transferStatus.transferStatus = 6;
            transferStatus.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_TRANSFER_CANCELED;
            callback.onFileStatus(1105, transferStatus);
        }

        @Override
        public void onFileDone(BiLinkTransferFileInfo fileInfo) {
            // Each call starts a fresh status and speed meter, and the start time set here is the
            // base for every later elapsed time.
            FileReceiveWorker.this.fileInfo = fileInfo;

            transferStatus = new com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus(fileInfo);
            speedMeter = new TransferSpeedMeter();

            transferStatus.transferStatus = 1;
            transferStatus.currentFileSize = fileInfo.size;
            transferStatus.currentFileStartTime = java.lang.System.currentTimeMillis();
            BiLinkLog.debug("[BiLink][ReceiveWorker]","[FileStatus]: onTransferStart: " + transferStatus.toString());

            callback.onFileStatusEnd(2101, transferStatus);
        }
    };

    public FileReceiveWorker(java.net.Socket socket, FileTransferListener callback) {
        this.socket = socket;
        this.callback = callback;
    }

    @Override
    public void run() {
        InputStream bis = null;
        FileOutputStream fos = null;
        // rcvMD5 and deviceSignHelper are set in the header try block and read again in the
        // transfer block.
        String rcvMD5;
        DeviceSignHelper deviceSignHelper;
        try {
            bis = socket.getInputStream();
            // The header is deserialized through a stream that restricts which classes may be
            // resolved.
            ObjectInputStream ois = newFileInfoInputStream(bis);
            fileInfo = (BiLinkTransferFileInfo)ois.readObject();
            deviceSignHelper = DeviceSignHelper.INSTANCE;
            // When this device has a sign, the 32-char prefix is split off, so fileInfo.md5 keeps
            // only the content digest compared after the copy; an md5 shorter than 32 chars throws
            // here and ends in the silent close below.
            if (!TextUtils.isEmpty(deviceSignHelper.getSign())) {
                // the first 32 chars carry the sender's file signature
                rcvMD5 = fileInfo.md5.substring(0, 32);
                fileInfo.md5 = fileInfo.md5.substring(32);
            } else {
                rcvMD5 = null;
            }
        } catch (Throwable e) {
            BiLinkLog.errorf("[FileWorker]: read inputstream exception!", new Object[0]);
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(socket);
            return;
        }

        try {
            // The status is started before any check, so every later failure can be reported
            // through onError with a status.
            listener.onFileDone(fileInfo);
            // A nonzero errorCode set by the sender aborts before any file is created.
            if (fileInfo.errorCode != 0) {
                throw new TransferErrorException(fileInfo.errorCode);
            }
            int pathStatus;
            // Any nonzero result from checkFilePath becomes the file's error code.
            if ((pathStatus = BiLinkTransferJsonUtil.checkFilePath(fileInfo.destDir)) != 0) {
                fileInfo.errorCode = pathStatus;
                throw new TransferErrorException(fileInfo.errorCode);
            }
            String selfDevSign = deviceSignHelper.getSign();
            // Runs only when a prefix was split off: it must equal the MD5 of this device's sign
            // and the filename joined by '|'. For example, sign "abc" and file "a.txt" hash the
            // string "abc|a.txt".
            if (!TextUtils.isEmpty(rcvMD5)
                    && !rcvMD5.equals(Md5Util.md5(String.format(Locale.ENGLISH,
                            "%s|%s",selfDevSign, fileInfo.filename)))) {
                fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_SIGN_EXCEPTION;
                throw new TransferErrorException(fileInfo.errorCode);
            }

            String destPath = AppContextProvider.getRootDir()
                    + File.separator + fileInfo.destDir;
            FileHelper.ensureDirectory(destPath);
            // Data goes to "<filename>.bk<indexId>", e.g. "photo.jpg.bk3" for index 3, not to the
            // plain filename.
            String targetPath = destPath + File.separator + fileInfo.filename + ".bk" +  fileInfo.indexId;
            // Canonical paths resolve ".." and links, so a filename like "../x" lands outside
            // destPath and is rejected before anything is opened; the trailing separator also
            // rejects a sibling directory such as destPath + "2".
            if (!new File(targetPath).getCanonicalPath()
                    .startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
                throw new IOException("invalid file name");
            }
            filePath = targetPath;
            // A leftover file from an earlier attempt with the same index is removed first.
            if (FileHelper.exists(filePath)) {
                FileHelper.deleteFile(filePath);
            }
            fos = new FileOutputStream(filePath);

            byte[] cache = new byte[16 * 1024];

            long hasReadByte = 0;

            boolean notifyDone;


            if (fileInfo.crc32Check) {
                crc32Checker = new Crc32Checker();
                crc32Checker.init();
            }

            // True only when MD5 is requested and the digester's init succeeds.
            notifyDone = fileInfo.md5Check
                    && (md5Checker = new Md5Digester()).init();

            // The loop ends without finishing only when ReceiveJobManager reports a reset, which
            // becomes a cancellation below.
            while (!ReceiveJobManager.isReset()) {
                int tempByte = bis.read(cache);
                // A positive read that hasn't reached the declared size loops again. A read of 0
                // or -1 (end of stream) falls through to verification, just like a read that
                // reaches exactly fileInfo.size.
                if (tempByte > 0) {
                    if (fileInfo.crc32Check) {
                        crc32Checker.update(cache, 0, tempByte);
                    } else if (notifyDone) {
                        md5Checker.update(cache, 0 , tempByte);
                    }

                    speedMeter.addBytes(tempByte);
                    hasReadByte += tempByte;

                    // Progress is reported with the running total before this chunk is written.
                    listener.onProgress(hasReadByte);
                    fos.write(cache, 0, tempByte);

                    if (hasReadByte != fileInfo.size) {
                        continue;
                    }
                }

                // The checker's value is compared as a long with the header's crc32, and the
                // computed and expected values are logged on mismatch.
                if (fileInfo.crc32Check) {
                    long calCRC = crc32Checker.getValue();
                    long fileCRC = crc32Checker.getValue();
                    if (fileCRC != fileInfo.crc32) {
                        fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_CRC_NOT_MATCH;
                        BiLinkLog.errorf("[BiLink][ReceiveWorker]",
                                "[FileReceiverWorker]:%s check crc complete: cal CRC32: %s , hope CRC32: %s",
                                new Object[]{fileInfo.filename, calCRC, fileInfo.crc32});
                        throw new TransferErrorException(fileInfo.errorCode);
                    }
                } else if (notifyDone
                        && !md5Checker.finish().equals(fileInfo.md5)) {
                    fileInfo.errorCode = BiLinkErrorCode.ERR_TRANSFER_FILE_MD5_NOT_MATCH;
                    throw new TransferErrorException(fileInfo.errorCode);
                }

                // Only a file that passed its requested check, or had none, reaches the completion
                // event.
                listener.onStart();
                return;
            }

            throw new TransferCancelException();
        } catch (TransferCancelException e) {
            listener.onFinish();
        } catch (TransferErrorException e) {
            listener.onError(e);
        } catch (Throwable e) {
            listener.onError(e);
        } finally {
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(socket);
        }
    }

    /**
     * Each class, after unwrapping array component types, must be primitive or named under
     * com.belmeno.mgpa.bilink. or java.lang.; otherwise InvalidClassException aborts reading. For
     * example, String[] unwraps to String and passes, while java.util.ArrayList is rejected.
     */
    private static ObjectInputStream newFileInfoInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                Class<?> type = cls;
                while (type.isArray()) {
                    type = type.getComponentType();
                }
                String name = type.getName();
                if (!type.isPrimitive()
                        && !name.startsWith("com.belmeno.mgpa.bilink.")
                        && !name.startsWith("java.lang.")) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in file info");
                }
                return cls;
            }
        };
    }
}
