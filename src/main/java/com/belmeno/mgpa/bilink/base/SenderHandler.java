/*
 * Runs on the given Looper and turns messages into send-side actions keyed by msg.what. Codes
 * 3000, 3003 and 3006 take an ActionBean and start, end or cancel a job; the first two also
 * message the peer through the CommandServer and publish EventBus events. Code 3001 sends a fixed
 * message and 3004 publishes a server action. The remaining codes carry a SingleFileTransferStatus
 * from a sending worker and forward it to the SendJobManager, which may then release the worker
 * and dispatch queued files. Unknown codes are ignored.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import org.json.JSONObject;

public class SenderHandler extends Handler {
    /**
     * Both collaborators are dereferenced without null checks in handleMessage, so setJobHandler
     * and setSender must be called before the looper delivers messages.
     */
    private SendJobManager jobHandler;
    private CommandServer sender;

    public SenderHandler(Looper looper) {
        super(looper);
    }

    public void setSender(CommandServer sender) {
        this.sender = sender;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        BiLinkLog.debugf("[BiLink][SenderHandler]", "[SendHandler]: %d , obj: %s",
                new Object[]{msg.what, msg.obj == null? "null" : msg.obj.toString()});
        switch (msg.what) {
            /**
             * 开始发送任务. 一般是由ActionBean触发的
             */
            case 3000:
                Object jobObj = msg.obj;
                // Objects of any other type are ignored without a log.
                if (jobObj instanceof ActionBean) {
                    ActionBean actionBean = (ActionBean) jobObj;
                    BiLinkTransferJob sendJob = actionBean.job;
                    if (sendJob != null) {
                        // The job is registered locally before the peer is told with message type
                        // 5 carrying the job as JSON; a start event with the job id follows.
                        jobHandler.addJob(sendJob);
                        MsgData msgData = new MsgData(5, TransferJobUtil.toJson(actionBean.job));
                        sender.sendMessage(msgData);
                        EventBus.getInstance().publish(new StartTransferJobEvent(actionBean.job.jobId));
                    } else {
                        BiLinkLog.error("[BiLink][SenderHandler]", "[SendHandler]: sendJob is null");
                    }
                }
                break;
            /**
             * 结束发送任务. 一般是由ActionBean触发的
             */
            case 3003:
                // active end job
                Object obj = msg.obj;
                if (obj instanceof ActionBean) {
                    ActionBean bean = (ActionBean)obj;
                    // The job id is read from the bean's clientIp field.
                    String jobId = bean.clientIp;
                    EventBus.getInstance().publish(new EndTransferEvent());
                    // A JSON failure is only printed; the end-verify event and the finished check
                    // still run.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("jobId", jobId);
                        // send end job  message to sender
                        MsgData msgData = new MsgData(15, jsonObject.toString());
                        sender.sendMessage(msgData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getInstance().publish(new EndVerifyEvent(jobId));

                    jobHandler.notifyIfAllFinished();
                }
                break;
            // Only publishes ServerActionEvent; no job state changes.
            case 3004:
                EventBus.getInstance().publish(new ServerActionEvent());
                break;
            /*
             * Cancel the job by its id
             */
            case 3006:
                Object objc = msg.obj;
                if (objc instanceof ActionBean) {
                    ActionBean cb = (ActionBean) objc;
                    // As in 3003, the id to cancel comes from clientIp.
                    String jobId = cb.clientIp;
                    jobHandler.cancelJob(jobId);
                }
                break;
            // Sends message type 10 with an empty JSON body and changes no local state.
            case 3001:
                MsgData data = new MsgData(10, EmptyJson.emptyJson);
                sender.sendMessage(data);
                break;
            // The status cases cast msg.obj without a check, so posting any other object under
            // these codes throws ClassCastException.
            case 1101:
                SingleFileTransferStatus fileStatus = (SingleFileTransferStatus) msg.obj;
                jobHandler.onFileStatusChanged(1101, fileStatus);
                break;
            // 2204 publishes completion with error code 0; 2205 publishes the status's own code,
            // but only when recordFailedFile returns true. Neither of them releases a worker,
            // unlike 1102 and 1103.
            case 2204:
                SingleFileTransferStatus finishStatus = (SingleFileTransferStatus) msg.obj;
                EventBus.getInstance().publish(new FileCompleteState(finishStatus.fileInfo, 0));
                jobHandler.onFileStatusChanged(2204, finishStatus);
                jobHandler.dispatchPendingFiles();
                break;
            case 2205:
                SingleFileTransferStatus doneStatus = (SingleFileTransferStatus) msg.obj;
                if (jobHandler.recordFailedFile(doneStatus.fileInfo)) {
                    EventBus.getInstance().publish(new FileCompleteState(doneStatus.fileInfo, doneStatus.errorCode));
                }
                jobHandler.onFileStatusChanged(2205, doneStatus);
                jobHandler.dispatchPendingFiles();
                break;
            case 1102:
                SingleFileTransferStatus sentStatus = (SingleFileTransferStatus) msg.obj;
                jobHandler.onFileStatusChanged(1102, sentStatus);
                // The worker is released before pending files are dispatched; 1103 keeps the same
                // order.
                jobHandler.releaseWorker();
                jobHandler.dispatchPendingFiles();
                break;
            // Updates the status and then calls sendFileEnd, with no worker release or dispatch.
            case 1104:
                SingleFileTransferStatus progressStatus = (SingleFileTransferStatus) msg.obj;
                jobHandler.onFileStatusChanged(1104, progressStatus);
                sender.sendFileEnd();
                break;
            case 1103:
                SingleFileTransferStatus errorStatus = (SingleFileTransferStatus) msg.obj;

                if (jobHandler.recordFailedFile(errorStatus.fileInfo)) {
                    EventBus.getInstance().publish(new FileCompleteState(errorStatus.fileInfo, errorStatus.errorCode));
                }

                jobHandler.onFileStatusChanged(1103, errorStatus);
                jobHandler.releaseWorker();
                jobHandler.dispatchPendingFiles();

                // After the local bookkeeping, the failed file's info is sent back to the peer as
                // message type 16.
                BiLinkTransferFileInfo fileInfo = errorStatus.fileInfo;
                JSONObject json = BiLinkTransferJsonUtil.fileInfoToJson(fileInfo);
                MsgData failedFileMsg = new MsgData(16, json.toString());
                sender.sendMessage(failedFileMsg);

                break;
            default:
                break;
        }
    }

    public void setJobHandler(SendJobManager jobHandler) {
        this.jobHandler = jobHandler;
    }
}
