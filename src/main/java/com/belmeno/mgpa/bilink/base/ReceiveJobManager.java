/*
 * Runs the receiving side of file transfers: one loop thread accepts socket connections on the
 * configured file port and hands each to a worker on a pool capped at maxConcurrentTransfers. A
 * second loop thread takes received files from verifyQueue, checks size and MD5 or CRC32, renames
 * them into place and reports the outcome. Per-job progress lives in jobStatusMap keyed by job id,
 * and onTransferEvent updates it from start, verify-success and failure events. Jobs must be added
 * with addJob before their events arrive, since events for an unknown job are logged and dropped.
 * The threads share state through the volatile idle and verifying flags, and resetFlag is static,
 * so all instances share it.
 */
package com.belmeno.mgpa.bilink.base;

import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.thread.ManualCloseException;
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 文件接收服务器
 */
public class ReceiveJobManager {
    private ServerSocketWrapper serverSocket;  // 文件传输服务器
    /**
     * Static, so a reset through one instance shows in isReset for all; the constructor and addJob
     * clear it, resetJobStatus sets it.
     */
    private static boolean resetFlag = false;  // 重置标志
    private FileTransferListener eventReporter;  // 文件事件监听
    // 当前管理的文件接收job
    private ConcurrentHashMap jobStatusMap = new ConcurrentHashMap();
    private FileReceiveThread receiveThread;
    // 接收待校验队列
    private LinkedBlockingQueue pendingFileQueue = new LinkedBlockingQueue();
    /**
     * Holds SingleFileTransferStatus items from verifyFile; the verify thread blocks on take until
     * one arrives.
     */
    private LinkedBlockingQueue verifyQueue = new LinkedBlockingQueue();
    private volatile boolean verifying = false;  // 校验标志
    private FileVerifyThread verifyThread;
    private boolean started = false;
    /**
     * Guards startListening: set false under the lock when a start begins, and set back to true in
     * the verify thread's setup and on shutdown.
     */
    private volatile boolean idle = true;
    /**
     * The default is always overwritten by the constructor.
     */
    private int maxConcurrentTransfers = 5;

    public ReceiveJobManager(FileTransferListener evntReceiver) {
        this.eventReporter = evntReceiver;
        BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
        // Concurrent receiving applies only when init info enables multi-transfer; with no init
        // info or the flag off, one worker at a time is allowed.
        if (initInfo != null && initInfo.enableMultiTransfer) {
            this.maxConcurrentTransfers = BiLinkConfig.getTransferWorkerNum();
        } else {
            this.maxConcurrentTransfers = 1;
        }

        resetFlag = false;
    }

    public void close() {
        // 关闭文件接收服务器
        shutdownServer(new ManualCloseException());
    }

    public void startListening() {
        // Fast check without the lock; it is false until the receive thread's setup has opened the
        // server socket.
        if (isListening()) {
            BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "the file receive server is already listening!");
            return;
        }

        // The lock makes the check-and-set of idle atomic, so two concurrent callers cannot both
        // start a receive thread during the gap before the socket opens.
        synchronized (this) {
            if (!idle) {
                BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "already starting to listen!");
                return;
            }
            idle = false;
        }

        // 开启子线程接收连接
        receiveThread = new FileReceiveThread("BiLink-File-Receiver");
        receiveThread.start();
    }

    /**
     * Queues a received file for the verify thread, which checks it and commits it.
     */
    public void verifyFile(SingleFileTransferStatus status) {
        // A LinkedBlockingQueue made without a capacity is bounded only by Integer.MAX_VALUE, so
        // offer does not block here.
        verifyQueue.offer(status);
    }

    public static boolean isReset() {
        return resetFlag;
    }


    /**
     * 删除文件接收job
     *
     * @param jobId id 为null或者空字符串时,删除所有的job
     */
    public void removeJob(String jobId) {
        // An empty id clears every job and reports 3004, the same event checkAllFinished sends
        // when all jobs end.
        if (TextUtils.isEmpty(jobId)) {
            resetJobStatus();
            eventReporter.onFileStart(3004, new ActionBean(3004));
        } else {
            jobStatusMap.remove(jobId);
            // Rebuilds the pending queue keeping only other jobs' files; for pending files of jobs
            // A, B, A and jobId A, only B's file remains.
            LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue();
            while (!pendingFileQueue.isEmpty()) {
                BiLinkTransferFileInfo fileInfo = (BiLinkTransferFileInfo) pendingFileQueue.poll();
                if (fileInfo != null) {
                    // 将无需移除的job放入pendingFileQueue中
                    if (!fileInfo.jobId.equals(jobId)) {
                        linkedBlockingQueue.offer(fileInfo);
                    }
                }
            }
            // The old queue has been drained by the polls above and is replaced by the filtered
            // one.
            pendingFileQueue = linkedBlockingQueue;
        }
    }

    public void resetJobStatus() {
        BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "reset current transfer job status");
        jobStatusMap.clear();
        pendingFileQueue.clear();
        resetFlag = true;
        verifying = false;
    }

    public FileTransferJobStatus getJobStatus(String jobId) {
        return (FileTransferJobStatus) jobStatusMap.get(jobId);
    }


    public void stopJob(String jobId) {
        FileTransferJobStatus jobStatus;

        // An empty id ends every unfinished job; a job already at status 5 only logs and sends no
        // event.
        if (TextUtils.isEmpty(jobId)) {
            for (Object o : jobStatusMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                jobStatus = (FileTransferJobStatus) entry.getValue();
                // 传输状态5表示job已结束
                if (jobStatus == null || jobStatus.transferStatus == 5) {
                    BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is already finished, jobid: " + jobId);
                } else {
                    BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is still not finished, jobid: " + jobId + " , count: " + jobStatus.transferCount + " , total count: " + jobStatus.fileCount);
                    // Ending a job stamps its end time, sets status 5 and zero speed, then reports
                    // 3003 with the job.
                    jobStatus.transferEndTime = System.currentTimeMillis();
                    jobStatus.transferStatus = 5;
                    // 将速度设置为0
                    jobStatus.currentTransferSpeed = 0;
                    eventReporter.onFileStart(3003, new ActionBean(3003, jobStatus.transferJob));
                }
            }
        } else {
            jobStatus = (FileTransferJobStatus) jobStatusMap.get(jobId);
            if (jobStatus == null || jobStatus.transferStatus == 5) {
                BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is already finished, jobid: " + jobId);
            } else {
                BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is still not finished, jobid: " + jobId + " , count: " + jobStatus.transferCount + " , total count: " + jobStatus.fileCount);
                jobStatus.transferEndTime = System.currentTimeMillis();
                jobStatus.transferStatus = 5;
                // 将速度设置为0
                jobStatus.currentTransferSpeed = 0;
                eventReporter.onFileStart(3003, new ActionBean(3003, jobStatus.transferJob));
            }

        }


        jobStatus = TextUtils.isEmpty(jobId) ? null : (FileTransferJobStatus) jobStatusMap.get(jobId);
        if (jobStatus == null || jobStatus.transferStatus == 5) {
            BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is already finished, jobid: " + jobId);
        } else {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[JobStatus]: job receiver is still not finished, jobid: " + jobId + " , count: " + jobStatus.transferCount + " , total count: " + jobStatus.fileCount);
            jobStatus.transferEndTime = System.currentTimeMillis();
            jobStatus.transferStatus = 5;
            // 将速度设置为0
            jobStatus.currentTransferSpeed = 0;
            eventReporter.onFileStart(3003, new ActionBean(3003, jobStatus.transferJob));
        }
    }

    /**
     * Returns a new list, but the status objects in it are the live ones from the map.
     */
    public ArrayList getAllJobStatus() {
        ArrayList jobsInfo = new ArrayList();
        for (Object o : this.jobStatusMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            jobsInfo.add(jobStatus);
        }
        return jobsInfo;
    }

    public void addJob(BiLinkTransferJob jobData) {
        if (jobData == null) return;

        // Adding a job clears any earlier reset state.
        resetFlag = false;
        // 文件接收中如果已存在job文件
        if (this.jobStatusMap.containsKey(jobData.jobId)) {
            BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "add file receive job already exists jobId: " + jobData.jobId);
            this.jobStatusMap.remove(jobData.jobId);
        }
        FileTransferJobStatus jobStatus = new FileTransferJobStatus(jobData);
        this.jobStatusMap.put(jobData.jobId, jobStatus);
        // Every file in the job's list is queued as pending.
        this.pendingFileQueue.addAll(jobStatus.transferJob.transferFileList);
    }

    /**
     * 记录接收失败的文件
     */
    public boolean recordFailedFile(BiLinkTransferFileInfo fileInfo) {
        // Returns true only the first time a file with a nonzero error code is recorded for a
        // known job; indexId is the key, so a repeat failure for the same index returns false.
        if (fileInfo == null) return false;
        if (fileInfo.errorCode == 0) return false;
        FileTransferJobStatus jobStatus = (FileTransferJobStatus) this.jobStatusMap.get(fileInfo.jobId);
        if (jobStatus == null) return false;

        if (jobStatus.recordFailFileList.containsKey(fileInfo.indexId)) {
            return false;
        } else {
            jobStatus.recordFailFileList.put(fileInfo.indexId, fileInfo);
            return true;
        }

    }


    /**
     * 文件接收失败
     */
    public void onFileError(BiLinkTransferFileInfo fileInfo) {
        // 记录接收失败的文件
        if (recordFailedFile(fileInfo)) {
            // 首次记录时发送文件失败事件
            EventBus.getInstance().publish(new FileCompleteState(fileInfo, fileInfo.errorCode));
        }
        // Apart from the first-time event, the file is moved from the job's success list to its
        // fail list.
        String jobId = fileInfo.jobId;
        int indexId = fileInfo.indexId;
        FileTransferJobStatus job = (FileTransferJobStatus) this.jobStatusMap.get(jobId);
        if (job == null) {
            BiLinkLog.error("[BiLink][ReceiveJobMgr]", "[JobStatus]: can not find transfer job for transfer error file, jobid: " + jobId);
            return;
        } else {
            job.failFileList.put(indexId, fileInfo);
            job.successFileList.remove(indexId);
        }
    }

    public boolean isListening() {
        // Both the server socket and the receive thread must be live; the socket is set only in
        // FileReceiveThread.setup.
        return serverSocket != null && !serverSocket.isClosed() && receiveThread != null && receiveThread.isRunning();
    }

    public long getTransferSpeed(String jobId) {
        long result = 0;
        // An empty id sums the current speed of all jobs; an unknown id gives 0.
        if (!TextUtils.isEmpty(jobId)) {
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) jobStatusMap.get(jobId);
            if (jobStatus != null) {
                result = jobStatus.getCurrentTransferSpeed();
            }
        } else {
            for (Object item : jobStatusMap.values()) {
                FileTransferJobStatus status = (FileTransferJobStatus) item;
                result += status.getCurrentTransferSpeed();
            }
        }
        return result;
    }

    /**
     * 文件接收进度更新
     *
     * @param eventId 事件id
     * @param param   进度信息
     */
    public void onTransferEvent(int eventId, SingleFileTransferStatus param) {
        FileTransferJobStatus jobStatus = (FileTransferJobStatus) this.jobStatusMap.get(param.fileInfo.jobId);
        if (jobStatus == null) {
            BiLinkLog.error("[BiLink][ReceiveJobMgr]", "[JobStatus]: can not find transfer job in map, ple check!");
            return;
        }
        long fileSize;
        // 2101 marks a file starting; the job start time is stamped only when the job is still at
        // status 0, i.e. for its first file.
        if (eventId == 2101) {
            // 开始接收文件
            if (jobStatus.transferStatus == 0) {
                jobStatus.transferStartTime = System.currentTimeMillis();
                BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "[JobStatus]: job start. jobId: " + jobStatus.transferJob.jobId + " , total count: " + jobStatus.transferJob.transferFileList.size());
            }
            jobStatus.transferingFileList.put(param.fileInfo.indexId, param);
            jobStatus.transferStatus = 1;
        } else if (eventId == 2204) {
            // 文件校验成功
            jobStatus.transferCount++;
            jobStatus.transferSuccessCount++;
            // 已在成功列表中的文件不重复累加大小
            if (!jobStatus.successFileList.containsKey(param.fileInfo.indexId)) {
                jobStatus.currentSuccessTransferSize += param.currentFileSize;
            }
            // 放到接收成功的文件列表和移除正在接收的文件
            jobStatus.successFileList.put(param.fileInfo.indexId, param.fileInfo);
            jobStatus.transferingFileList.remove(param.fileInfo.indexId);
            // 确保失败的文件列表中去掉此文件
            jobStatus.failFileList.remove(param.fileInfo.indexId);

        } else if (eventId == 2104 || eventId == 2205) {
            // 文件接收或校验失败
            jobStatus.transferCount++;
            // A receive or verify failure counts toward transferCount but not
            // transferSuccessCount.
            jobStatus.transferingFileList.remove(param.fileInfo.indexId);
            jobStatus.failFileList.put(param.fileInfo.indexId, param.fileInfo);
        }

        // 下面计算已传输大小
        fileSize = 0;
        // In-flight bytes are recomputed on every event by summing currentFileTransferSize over
        // files still being received.
        for (Map.Entry<Integer, SingleFileTransferStatus> entry : jobStatus.transferingFileList.entrySet()) {
            fileSize += entry.getValue().currentFileTransferSize;
        }
        jobStatus.currentTransferSize = fileSize;

        // For example, two in-flight files at 100 and 250 bytes plus 1000 bytes of finished files
        // give a total of 1350.
        jobStatus.totalTransferSize = jobStatus.currentTransferSize + jobStatus.currentSuccessTransferSize;

        // 计算耗时
        jobStatus.transferElapsedTime = System.currentTimeMillis() - jobStatus.transferStartTime;
    }

    public void checkAllFinished() {
        // Any job not at status 5 stops the check; an empty map skips the loop, so the end event
        // is still sent.
        for (Object o : this.jobStatusMap.values()) {
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) o;
            BiLinkLog.debug("[BiLink][ReceiveJobMgr]", "[JobStatus]: job transfer status: " + jobStatus.transferStatus);
            if (jobStatus.transferStatus != 5) {
                return;
            }
        }

        // all job is finished
        verifying = false;
        // 通知收发结束
        eventReporter.onFileStart(3004, new ActionBean(3004));
    }

    private void shutdownServer(Exception e) {
        try {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "start shutdown receive file server!");
            // The server socket is closed before the threads are told to stop.
            IoUtils.closeQuietly(serverSocket);
            if (receiveThread != null) {
                receiveThread.stop();
            }
            if (verifyThread != null) {
                verifyThread.stop();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Fields are cleared and idle reset in finally, so a later startListening can start a
            // fresh server even if stopping threw.
            receiveThread = null;
            verifyThread = null;
            serverSocket = null;
            // 重置进行资源停止标识
            idle = true;
        }
    }

    private class FileReceiveThread extends AbstractLoopThread {
        public FileReceiveThread(String name) {
            super(name, 7);
        }

        @Override
        protected void setup() throws IOException {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[FileReceiveThread] [onLoopStart]");
            // The server socket and verify thread are created on this thread, so they exist only
            // after the receive thread has started running.
            serverSocket = new ServerSocketWrapper();
            serverSocket.listen(BiLinkConfig.getFileServerPort());
            verifyThread = new FileVerifyThread("BiLink-File-Verify");
            verifyThread.start();
            // Reports 2001 once the socket is listening and the verify thread is started.
            eventReporter.onFileStatusEnd(2001, null);
        }

        @Override
        protected void processOnce() throws IOException {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[FileReceiveThread] [onLoopExec]");

            // Blocks until a client connects; each loop iteration accepts one connection.
            Socket client = serverSocket.acceptClient();
            eventReporter.onFileStatusEnd(2003, null);
            FileReceiveWorker worker = new FileReceiveWorker(client, eventReporter);
            // The worker runs on the shared executor sized by maxConcurrentTransfers, so this
            // thread returns at once to accept the next client.
            TransferExecutor.getInstance().getExecutor(maxConcurrentTransfers).execute(worker);
        }

        @Override
        protected void onError(Throwable t) {
            // Reports 2002 when the accept loop ends with an error.
            eventReporter.onFileStatusEnd(2002, null);
            BiLinkLog.logException("[FileReceiveThread] [onLoopEnd] file server shutdown!", t);
        }
    }


    /**
     * 文件校验线程
     */
    public class FileVerifyThread extends AbstractLoopThread {
        public FileVerifyThread(String name) {
            super(name, 5);
        }

        @Override
        protected void setup() {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[FileVerifyThread] [onLoopStart]");
            eventReporter.onFileStatusEnd(2201, null);
            // Marks start-up complete, releasing startListening's guard.
            idle = true;
        }

        /**
         * Checks in order: an existing regular file, an exact size match, then MD5 unless the type
         * is 0 or MD5 checking is off; 0 means the file passed.
         */
        private int checkFileMd5(BiLinkTransferFileInfo fileInfo, String filePath) {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                if (file.length() != fileInfo.size) {
                    return BiLinkErrorCode.ERR_TRANSFER_FILE_SIZE_NOT_MATCH;
                } else if (fileInfo.type == 0) {
                    return 0;
                } else if (!fileInfo.md5Check) {
                    return 0;
                } else {
                    // A null MD5 result is reported as its own error code.
                    String currentMd5 = Md5Util.md5OfFile(file);
                    if (currentMd5 != null) {
                        BiLinkLog.infof("[BiLink][ReceiveJobMgr]", "[FileVerifyThread] File check md5 complete: cal md5: %s , hope md5: %s", currentMd5, fileInfo.md5);
                        if (!currentMd5.equals(fileInfo.md5)) {
                            return BiLinkErrorCode.ERR_TRANSFER_FILE_MD5_NOT_MATCH;
                        }
                        return 0;
                    } else {
                        return BiLinkErrorCode.ERR_TRANSFER_FILE_MD5_IS_NULL;
                    }
                }
            } else {
                return BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_EXSIT;
            }
        }

        /**
         * Same order of checks as checkFileMd5, but compares a CRC32 value.
         */
        private int checkFileCrc32(BiLinkTransferFileInfo fileInfo, String filePath) {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                if (file.length() != fileInfo.size) {
                    return BiLinkErrorCode.ERR_TRANSFER_FILE_SIZE_NOT_MATCH;
                } else if (fileInfo.type == 0) {
                    return 0;
                } else if (!fileInfo.crc32Check) {
                    return 0;
                } else {
                    long currentCrc32 = Crc32Checker.calculate(filePath);
                    BiLinkLog.infof("[BiLink][ReceiveJobMgr]", "[FileVerifyThread] File:%s check crc complete: cal CRC32: %s , hope CRC32: %s", fileInfo.filename, currentCrc32, fileInfo.crc32);
                    if (currentCrc32 != fileInfo.crc32) {
                        return BiLinkErrorCode.ERR_TRANSFER_FILE_CRC_NOT_MATCH;
                    }
                    return 0;
                }
            } else {
                return BiLinkErrorCode.ERR_TRANSFER_FILE_NOT_EXSIT;
            }

        }

        private boolean isInsideBaseDir(String baseDir, String path) {
            try {
                // Canonical paths resolve ".." and symbolic links, so with base /data/app a
                // destDir of ../x resolves to /data/x and is rejected.
                String base = new File(baseDir + File.separator).getCanonicalPath();
                // The trailing separator keeps a sibling such as /data/app2 from matching base
                // /data/app.
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return new File(path).getCanonicalPath().startsWith(prefix);
            } catch (IOException e) {
                // Paths that cannot be resolved count as outside.
                return false;
            }
        }

        private int verifyAndCommit(BiLinkTransferFileInfo fileInfo) {
            String baseDir = AppContextProvider.getBaseDir();
            // Data is received at destPath plus ".bk" and the index id: filename a.dat with
            // indexId 3 is checked as a.dat.bk3 and then renamed to a.dat.
            String destPath = baseDir + File.separator + fileInfo.destDir + File.separator + fileInfo.filename;
            String srcPath = destPath + ".bk" + fileInfo.indexId;
            // Both the temporary and final paths must stay under the base dir.
            if (!isInsideBaseDir(baseDir, destPath) || !isInsideBaseDir(baseDir, srcPath)) {
                BiLinkLog.error("[BiLink][ReceiveJobMgr]", "[FileVerifyThread] file path is outside the base dir: " + destPath);
                return BiLinkErrorCode.ERR_TRANSFER_FILE_CHECK_EXCEPTION;
            }
            int err = 0;
            try {
                // MD5 is used when md5Check is set; otherwise the CRC32 check runs, which still
                // passes when crc32Check is off or the type is 0.
                if (fileInfo.md5Check) {
                    err = checkFileMd5(fileInfo, srcPath);
                } else {
                    err = checkFileCrc32(fileInfo, srcPath);
                }
                if (err == 0) {
                    // The file is moved into place only when every check passed.
                    FileHelper.renameFile(srcPath, destPath);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                err = BiLinkErrorCode.ERR_TRANSFER_FILE_CHECK_EXCEPTION;
            } finally {
                // The temporary file is deleted whether the check passed, failed or threw.
                FileHelper.deleteFile(srcPath);
            }

            return err;
        }

        @Override
        protected void processOnce() throws InterruptedException {
            eventReporter.onFileStatusEnd(2202, null);

            // Cleared before the blocking take, so the flag reads true only while a file is
            // actually being checked.
            verifying = false;
            SingleFileTransferStatus status = (SingleFileTransferStatus) verifyQueue.take();

            verifying = true;
            // Status 3 while verifying, then 5 on success or 4 on failure.
            status.transferStatus = 3;
            eventReporter.onFileStatusEnd(2203, status);

            int errorCode = verifyAndCommit(status.fileInfo);
            status.errorCode = errorCode;
            if (errorCode == 0) {
                status.transferStatus = 5;
                // 2204 and 2205 are the codes onTransferEvent treats as verify success and verify
                // failure.
                eventReporter.onFileStatusEnd(2204, status);
            } else {
                status.transferStatus = 4;
                eventReporter.onFileStatusEnd(2205, status);
            }

            verifying = false;
        }

        @Override
        protected void onError(Throwable error) {
            BiLinkLog.info("[BiLink][ReceiveJobMgr]", "[FileVerifyThread] [onLoopEnd]");
            // Reports 2206 when the verify loop ends.
            eventReporter.onFileStatusEnd(2206, null);
        }
    }
}
