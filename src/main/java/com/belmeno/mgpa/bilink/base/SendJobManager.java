/*
 * Keeps the send-side state of file transfer jobs: a map from job id to FileTransferJobStatus and
 * a queue of files waiting for a worker. addJob fills the queue, dispatchPendingFiles hands queued
 * files to FileSendWorker tasks on the shared executor, and onFileStatusChanged folds numbered
 * file events into per-job counters, file lists and sizes. updateJobRetryState, retryJob and
 * checkJobTimeouts requeue failed or unconfirmed files until the configured retry limit. A job
 * counts as done at transferStatus 5, and notifyIfAllFinished sends 3004 once the queue is empty
 * and every job is done.
 */
package com.belmeno.mgpa.bilink.base;

import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SendJobManager {

    /**
     * Job id to FileTransferJobStatus; its iterators do not throw on concurrent updates, so the
     * scans below see a weakly consistent view.
     */
    private ConcurrentHashMap jobStatusMap = new ConcurrentHashMap();
    /**
     * Files waiting for a worker; a file can reappear here after a retry.
     */
    private LinkedBlockingQueue pendingFileQueue = new LinkedBlockingQueue();

    private int maxWorkers;
    private FileTransferListener eventListener;

    private String sessionKey;
    private int sessionType;
    private volatile boolean running = false;//是否运行

    /**
     * Raised in dispatchPendingFiles and lowered only by releaseWorker, so it stays accurate only
     * if each finished worker leads to exactly one releaseWorker call.
     */
    private int activeWorkers;//正在运行的worker

    private static boolean stopped;

    public SendJobManager(FileTransferListener eventListener) {
        this.activeWorkers = 0;
        this.maxWorkers = 4;
        this.eventListener = eventListener;

        // The initial 4 is always replaced: multi-transfer uses the configured worker count,
        // otherwise a single worker.
        BiLinkInitInfo biLinkInitInfo = BiLinkGameManager.INSTANCE.getInitInfo();
        if (biLinkInitInfo != null && biLinkInitInfo.enableMultiTransfer) {
            this.maxWorkers = BiLinkConfig.getTransferWorkerNum();
        } else {
            this.maxWorkers = 1;
        }

        this.stopped = false;
    }

    public void setMaxWorkers(int maxWorkers) {
        this.maxWorkers = maxWorkers;
    }

    public FileTransferJobStatus getJobStatus(String uuid) {
        return (FileTransferJobStatus) jobStatusMap.get(uuid);
    }

    /**
     * Returns true only for a file with a non-zero errorCode whose job is known and whose indexId
     * is not yet recorded, so a repeated report of the same failure is stored once.
     */
    public boolean recordFailedFile(BiLinkTransferFileInfo fileInfo) {
        if (fileInfo == null) {
            return false;
        }
        if (fileInfo.errorCode == 0) {
            return false;
        }

        FileTransferJobStatus jobStatus = (FileTransferJobStatus) jobStatusMap.get(fileInfo.jobId);
        if (jobStatus == null) {
            return false;
        }
        if (jobStatus.recordFailFileList.containsKey(fileInfo.indexId)) {
            return false;
        }

        jobStatus.recordFailFileList.put(fileInfo.indexId, fileInfo);
        return true;
    }

    public ArrayList getAllJobStatuses() {
        ArrayList jobStatusList = new ArrayList();
        Iterator iterator = jobStatusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            jobStatusList.add(jobStatus);
        }
        return jobStatusList;
    }

    public long getTotalFileSize() {
        long totalSize = 0;

        Iterator iterator = jobStatusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            totalSize += jobStatus.totalFileSize;
        }
        return totalSize;
    }

    public void checkJobTimeouts() {

        // Only when nothing is queued: unfinished jobs get a retry check, and finished ones
        // (status 5) are announced with 3003 on every call.
        if (pendingFileQueue.isEmpty()) {

            Iterator iterator = jobStatusMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
                if (jobStatus.transferStatus != 5) {
                    retryJob(jobStatus);
                } else {
                    eventListener.onFileStart(3003, new ActionBean(3003, jobStatus.transferJob.jobId));
                }

            }
        }

        //检测任务是否处于超时状态，长时间没有收到文件反馈
        Iterator iterator = jobStatusMap.entrySet().iterator();
        // A stalled job is moved to status 8 by isJobStalled and reported as 212 on every check
        // until a new event refreshes its time.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            if (this.isJobStalled(jobStatus)) {
                eventListener.onJobStart(new ActionBean(212, jobStatus.transferJob));
            }

        }

    }

    public boolean dispatchPendingFiles() {
        if (pendingFileQueue.isEmpty()) {
            BiLinkLog.info("[BiLink][SendJobMgr]","no file is found in queue to send, but wait worker finish in thread pool!");
            return false;
        }
        // Refuses once activeWorkers reaches four times maxWorkers, but one call submits only
        // until activeWorkers exceeds maxWorkers; e.g. with maxWorkers 2 and none active it
        // submits three files, and with 8 active it submits none.
        if (activeWorkers >= maxWorkers * 4) {
            return false;
        }
        boolean bFolud = false;
        while (!pendingFileQueue.isEmpty()) {

            BiLinkTransferFileInfo tmpFileInfo = (BiLinkTransferFileInfo) pendingFileQueue.poll();
            if (tmpFileInfo != null) {
                FileSendWorker sendWorker = new FileSendWorker(sessionKey, this.sessionType, tmpFileInfo, eventListener);
                TransferExecutor.getInstance().getExecutor(maxWorkers).submit(sendWorker);
                activeWorkers++;
                bFolud = true;
            }

            if (activeWorkers > maxWorkers) {
                break;
            }
        }

        return bFolud;
    }

    public boolean hasSessionKey() {
        return !TextUtils.isEmpty(sessionKey);
    }

    /**
     * Drops all job and queue state without touching workers already submitted to the executor.
     */
    public void clearAllJobs() {
        jobStatusMap.clear();
        pendingFileQueue.clear();
        activeWorkers = 0;
        this.stopped = true;
    }

    public void shutdownPool() {
        TransferExecutor.getInstance().shutdown();
    }

    /**
     * With a job id, returns that job's speed or 0 if the job is unknown; with a null or empty id,
     * returns the sum over all jobs.
     */
    public long getTransferSpeed(String jobId) {
        long totalSpeed = 0;
        if (!TextUtils.isEmpty(jobId)) {
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) jobStatusMap.get(jobId);
            if (jobStatus != null) {
                totalSpeed = jobStatus.getCurrentTransferSpeed();
            }
            return totalSpeed;
        }

        Iterator iterator = jobStatusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            totalSpeed += jobStatus.getCurrentTransferSpeed();
        }
        return totalSpeed;
    }

    public void updateJobRetryState(FileTransferJobStatus jobStatus) {

        // Runs after each 2204 or 2205 event; success requires successFileList to hold every file
        // of the job.
        if (jobStatus.successFileList.size() == jobStatus.fileCount) {
            //全部文件发送成功
            BiLinkLog.debugf("[BiLink][SendJobMgr]","[JobStatus]: job transfer success, count: %d , retry count: %d", jobStatus.successFileList.size(), jobStatus.retryCount);
            jobStatus.currentTransferSpeed = 0;
            jobStatus.transferElapsedTime = System.currentTimeMillis() - jobStatus.transferStartTime;

            jobStatus.transferStatus = 5;
        } else {
            // Every file has an outcome: with retries used up the job closes at status 5 despite
            // failures, otherwise failed files are requeued. E.g. 10 files with 3 failures sets
            // transferCount to 7, so three more 1102 or 1103 events bring it back to 10. Nothing
            // is dispatched here.
            int count = jobStatus.failFileList.size() + jobStatus.successFileList.size();
            if (count == jobStatus.fileCount) {
                //全部文件发送完毕，部分成功，部分失败
                BiLinkLog.debugf("[BiLink][SendJobMgr]","[JobStatus]: job transfer retry, fail count: %d , retry count: %d", jobStatus.failFileList.size(), jobStatus.retryCount);

                if (jobStatus.retryCount >= BiLinkConfig.getTransferRetryTimes()) {
                    //重试次数次数完毕，待查找原因
                    jobStatus.transferStatus = 5;
                } else {
                    int failCount = jobStatus.failFileList.size();
                    pendingFileQueue.addAll(jobStatus.failFileList.values());
                    jobStatus.failFileList.clear();
                    jobStatus.transferCount = jobStatus.fileCount - failCount;
                    ++jobStatus.retryCount;
                    jobStatus.transferStatus = 7;
                }
            }
        }
    }

    /**
     * Stalled means files are in flight and no event has arrived within the configured worker
     * timeout; as a side effect the job is set to status 8.
     */
    private boolean isJobStalled(FileTransferJobStatus jobStatus) {
        if (jobStatus == null) {
            return false;
        }

        if (jobStatus.transferingFileList.isEmpty()) {
            return false;
        }

        if (System.currentTimeMillis() - jobStatus.transferFreshTime < BiLinkConfig.getTransferWorkerTimeout()) {
            return false;
        }

        jobStatus.transferStatus = 8;
        return true;
    }

    public void onFileStatusChanged(int event, SingleFileTransferStatus fileStatus) {
        FileTransferJobStatus jobStatus = (FileTransferJobStatus) jobStatusMap.get(fileStatus.fileInfo.jobId);
        if (jobStatus == null) {
            BiLinkLog.error("[BiLink][SendJobMgr]","[JobStatus]: can not find transfer job in map, ple check!");
            return;
        }
        // Every event refreshes this time, which isJobStalled compares against the timeout.
        jobStatus.transferFreshTime = System.currentTimeMillis();
        if (event == 1101) {
            // file transfer started
            if (jobStatus.transferStatus == 0) {
                jobStatus.transferStartTime = System.currentTimeMillis();
            }
            jobStatus.transferStatus = 1;
            jobStatus.transferingFileList.put(fileStatus.fileInfo.indexId, fileStatus);

        } else if (event == 1102) {
            // file data sent
            jobStatus.transferCount++;
            // After 1102 the file stays in transferingFileList until its 2204 or 2205 arrives, so
            // its bytes keep counting toward currentTransferSize.
            finishJobIfComplete(jobStatus);

        } else if (event == 1103) {
            // file send error
            jobStatus.transferCount++;
            jobStatus.transferingFileList.remove(fileStatus.fileInfo.indexId);
            jobStatus.failFileList.put(fileStatus.fileInfo.indexId, fileStatus.fileInfo);
            finishJobIfComplete(jobStatus);

        } else if (event == 2204) {
            // The size is added only the first time an indexId succeeds, so a duplicate 2204 does
            // not inflate currentSuccessTransferSize, though transferSuccessCount still rises; a
            // file that failed earlier and then succeeded also leaves the fail list.
            ++jobStatus.transferSuccessCount;
            if(!jobStatus.successFileList.containsKey(fileStatus.fileInfo.indexId)){
                jobStatus.currentSuccessTransferSize += fileStatus.currentFileSize;
            }
            jobStatus.successFileList.put(fileStatus.fileInfo.indexId, fileStatus.fileInfo);
            jobStatus.transferingFileList.remove(fileStatus.fileInfo.indexId);
            jobStatus.failFileList.remove(fileStatus.fileInfo.indexId);

            //检查是否所有文件发送完毕
            updateJobRetryState(jobStatus);

        } else if (event == 2205) {
            jobStatus.transferingFileList.remove(fileStatus.fileInfo.indexId);
            jobStatus.failFileList.put(fileStatus.fileInfo.indexId, fileStatus.fileInfo);

            //检查是否所有文件发送完毕
            updateJobRetryState(jobStatus);
        }

        //更新作业传输状态
        long tmpTransferSize = 0;
        // In-flight bytes plus finished bytes; e.g. in-flight files at 100 and 200 bytes with 1000
        // bytes already done give 300 and 1300.
        Iterator iter = jobStatus.transferingFileList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            SingleFileTransferStatus tmpFileStatus = (SingleFileTransferStatus) entry.getValue();
            tmpTransferSize += tmpFileStatus.currentFileTransferSize;
        }
        jobStatus.currentTransferSize = tmpTransferSize;
        jobStatus.totalTransferSize = tmpTransferSize + jobStatus.currentSuccessTransferSize;

        jobStatus.transferElapsedTime = System.currentTimeMillis() - jobStatus.transferStartTime;
    }

    public void retryJob(FileTransferJobStatus jobStatus) {
        //检查正在传的任务是否完结
        if (!jobStatus.transferingFileList.isEmpty()) {
            // While files are in flight, waits until the configured sender delay has passed since
            // transferEndTime, which finishJobIfComplete sets.
            boolean isWithinDelay = System.currentTimeMillis() - jobStatus.transferEndTime < BiLinkConfig.getDelayTimeSender();
            if (isWithinDelay) {
                return;
            }

        }

        // Every file without a success entry is requeued, including files whose data was sent but
        // whose 2204 never came, and dispatching starts at once.
        if (jobStatus.transferCount >= jobStatus.fileCount) {
            BiLinkLog.debugf("[BiLink][SendJobMgr]","[JobStatus]: job transfer retry, transfer count: %d , retry count: %d", jobStatus.transferCount, jobStatus.retryCount);
            if (jobStatus.retryCount >= BiLinkConfig.getTransferRetryTimes()) {
                //重试次数次数完毕，待查找原因
                jobStatus.transferStatus = 5;
            } else {
                List batchList = new ArrayList();
                Iterator iter = jobStatus.transferJob.transferFileList.iterator();
                while (iter.hasNext()) {
                    BiLinkTransferFileInfo tmpFileInfo = (BiLinkTransferFileInfo) iter.next();
                    if (jobStatus.successFileList.containsKey(tmpFileInfo.indexId)) {
                        continue;
                    }
                    batchList.add(tmpFileInfo);
                }

                pendingFileQueue.addAll(batchList);
                jobStatus.failFileList.clear();
                jobStatus.transferCount = jobStatus.fileCount - batchList.size();
                ++jobStatus.retryCount;
                jobStatus.transferStatus = 7;

                dispatchPendingFiles();

            }
        }
    }

    /**
     * An empty queue with no jobs counts as finished.
     */
    public boolean isAllJobsFinished() {

        if (!pendingFileQueue.isEmpty()) {
            return false;
        }

        Iterator iterator = jobStatusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            FileTransferJobStatus jobStatus = (FileTransferJobStatus) entry.getValue();
            if (jobStatus.transferStatus != 5) {
                return false;
            }

        }
        return true;
    }

    public void notifyIfAllFinished() {
        BiLinkLog.debug("[BiLink][SendJobMgr]","[JobStatus]: check all job transfer finished");
        if (!this.isAllJobsFinished()) {
            return;
        }
        BiLinkLog.debug("[BiLink][SendJobMgr]","[JobStatus]: all job transfer finished!");
        running = false;
        eventListener.onFileStart(3004, new ActionBean(3004));
    }

    public void releaseWorker() {
        activeWorkers--;
    }

    public void cancelJob(String jobId) {
        // A null or empty id cancels everything and sends 3004.
        if ((TextUtils.isEmpty(jobId))) {
            clearAllJobs();
            eventListener.onFileStart(3004, new ActionBean(3004));
            return;
        }

        // Rebuilds the queue without this job's files; workers already submitted for it keep
        // running.
        jobStatusMap.remove(jobId);
        LinkedBlockingQueue tempQueue = new LinkedBlockingQueue();

        while (!pendingFileQueue.isEmpty()) {
            BiLinkTransferFileInfo tmpFileInfo = (BiLinkTransferFileInfo) pendingFileQueue.poll();
            if (tmpFileInfo == null || tmpFileInfo.jobId.equals(jobId)) {
                continue;
            }
            tempQueue.offer(tmpFileInfo);
        }
        pendingFileQueue = tempQueue;
    }

    public void reportFileSuccess(BiLinkTransferFileInfo fileInfo) {
        // Builds a status that shows the whole file as sent and emits it as 2204 through the
        // listener.
        SingleFileTransferStatus fileStatus = new SingleFileTransferStatus(fileInfo);
        fileStatus.transferStatus = 5;
        fileStatus.currentFileTransferSize = fileInfo.size;
        fileStatus.currentFileSize = fileInfo.size;
        fileStatus.errorCode = 0;
        eventListener.onFileStatus(2204, fileStatus);
    }

    public void finishJobIfComplete(FileTransferJobStatus jobStatus) {
        // Reached through 1102 or 1103 events; transferEndTime is set only here, and retryJob's
        // delay window is measured from it.
        if (jobStatus.transferCount == jobStatus.fileCount) {
            int successCount = jobStatus.successFileList.size();
            int failCount = jobStatus.failFileList.size();
            BiLinkLog.debugf("[BiLink][SendJobMgr]","[JobStatus]: the job transfer finished, jobid: %s , transferCount: %d, successCount: %d ， failFileCount: %d",
                    jobStatus.transferJob.jobId, jobStatus.transferCount, successCount, failCount);

            jobStatus.transferStatus = 3;

            jobStatus.currentTransferSpeed = 0;
            jobStatus.transferEndTime = System.currentTimeMillis();
            jobStatus.transferElapsedTime = jobStatus.transferEndTime - jobStatus.transferStartTime;

        }

    }

    public void setSessionInfo(String key, int type) {
        this.sessionKey = key;
        this.sessionType = type;
    }

    public void reportFileFailure(BiLinkTransferFileInfo fileInfo) {
        SingleFileTransferStatus fileStatus = new SingleFileTransferStatus(fileInfo);
        // Emits the file's own error code as 2205 through the listener.
        fileStatus.transferStatus = 4;
        fileStatus.errorCode = fileInfo.errorCode;
        fileStatus.currentFileSize = fileInfo.size;
        eventListener.onFileStatus(2205, fileStatus);
    }

    public void addJob(BiLinkTransferJob transferJob) {
        // Clears the stop flag even for a duplicate job id; a duplicate is otherwise ignored and
        // its files are not queued again.
        this.stopped = false;
        if (jobStatusMap.containsKey(transferJob.jobId)) {
            BiLinkLog.debugf("[BiLink][SendJobMgr]","add file send job already exists uuid: %d", transferJob.jobId);
            return;
        }

        FileTransferJobStatus jobStatus = new FileTransferJobStatus(transferJob);

        jobStatusMap.put(transferJob.jobId, jobStatus);

        pendingFileQueue.addAll(jobStatus.transferJob.transferFileList);
    }
}
