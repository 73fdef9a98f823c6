/*
 * Builds and owns one side of a transfer session on a single "BiLink-cmd" HandlerThread. Init role
 * 0 creates the sending side (command server, send job manager and their handlers); any other role
 * creates the receiving side (command client, receive job manager and their handlers). Callbacks
 * from these parts, along with the public submit, cancel, pause and stop calls, become Messages
 * posted to the matching handler, so the work runs on the command thread in posting order. Each
 * post is skipped when its handler was not built for this role. startTransferThreads must run
 * first, then linkHandlers for a sender or startCmdClient for a receiver, and release at the end.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.HandlerThread;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.BiLinkStage;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransferJobManager implements TransferJobCallback, FileTransferListener {
    /**
     * All handlers share this thread's looper, so their messages are handled one at a time.
     */
    private HandlerThread commandThread;
    private CommandClient transferCmdClient;
    private SendJobManager senderController;
    private ReceiveJobManager receiverController;
    private CommandServer transferCmdServer;
    private CmdClientHandler cmdClientHandler;
    private ClientEventHandler clientEventHandler;
    private CmdServerHandler cmdServerHandler;
    private SenderHandler serverEventHandler;
    private MessageHandler jobHandler;
    private MessageManager eventReceiver;

    /**
     * Only the objects of one role are created; the other role's fields stay null, which the null
     * checks in the callbacks below rely on.
     */
    public void startTransferThreads() {
        commandThread = new HandlerThread("BiLink-cmd");
        // The exception handler is installed before start(), so it also covers the thread's first
        // messages.
        commandThread.setUncaughtExceptionHandler(ThreadExceptionHandler.Companion.create());
        commandThread.start();
        // role 0: this side sends, otherwise it receives
        if (BiLinkGameManager.INSTANCE.getInitInfo().role == 0) {
            cmdServerHandler = new CmdServerHandler(commandThread.getLooper());
            serverEventHandler = new SenderHandler(commandThread.getLooper());
            transferCmdServer = new CommandServer(this);
            senderController = new SendJobManager(this);
        } else {
            cmdClientHandler = new CmdClientHandler(commandThread.getLooper());
            clientEventHandler = new ClientEventHandler(commandThread.getLooper());
            transferCmdClient = new CommandClient(this);
            receiverController = new ReceiveJobManager(this);
        }
        // The message manager and job handler exist for both roles, so onFileEnd always has a
        // target after this call.
        eventReceiver = new MessageManager(this);
        jobHandler = new MessageHandler(commandThread.getLooper());
        jobHandler.setMessageManager(eventReceiver);
    }

    /**
     * Each object is checked for null, so this also works when only one role was built. quitSafely
     * still handles messages already due, but delayed and later messages are dropped. The command
     * client is closed after the quit, so the end of its receiver loop reaches no handler.
     */
    public void release() {
        if (transferCmdServer != null) {
            transferCmdServer.shutdown();
        }
        if (receiverController != null) {
            receiverController.close();
        }
        if (eventReceiver != null) {
            eventReceiver.reset();
        }
        // The shared TransferExecutor instance is shut down whichever role was built.
        TransferExecutor.getInstance().shutdown();
        if (commandThread != null) {
            commandThread.quitSafely();
            // Clearing the field makes a second release() skip the quit; the other fields keep
            // their objects.
            commandThread = null;
        }
        if (transferCmdClient != null) {
            transferCmdClient.disconnect();
        }
    }

    /**
     * Sender side only: on a receiver, cmdServerHandler is null and this throws. The server starts
     * last because its events reach cmdServerHandler, which uses transferCmdServer without null
     * checks.
     */
    public void linkHandlers() {
        cmdServerHandler.setTransferCmdServer(transferCmdServer);
        cmdServerHandler.setSenderController(senderController);
        cmdServerHandler.setEventReceiver(eventReceiver);
        serverEventHandler.setJobHandler(senderController);
        serverEventHandler.setSender(transferCmdServer);
        jobHandler.setListener(transferCmdServer);
        transferCmdServer.startServer();
    }

    @Override
    public void startCmdClient(String serverAddress) {
        cmdClientHandler.setReceiveJobManager(receiverController);
        cmdClientHandler.setCommandClient(transferCmdClient);
        cmdClientHandler.setMessageManager(eventReceiver);
        clientEventHandler.setReceiverController(receiverController);
        clientEventHandler.setCommandClient(transferCmdClient);
        jobHandler.setSender(transferCmdClient);
        receiverController.startListening();
        transferCmdClient.connect(serverAddress, BiLinkConfig.getCmdServerPort(), 3, 1000L);
    }

    @Override
    public void onJobStart(ActionBean actionBean) {
        // to CmdServerHandler
        if (cmdServerHandler != null) {
            // what is the action code and obj the ActionBean, which is the form CmdServerHandler
            // switches on and casts.
            Message.obtain(cmdServerHandler, actionBean.action, actionBean).sendToTarget();
        }
    }

    @Override
    public void onFileStart(int eventType, ActionBean actionBean) {
        // After startTransferThreads only one of these two handlers exists, so each event goes to
        // the current role.
        if (clientEventHandler != null) {
            Message.obtain(clientEventHandler, actionBean.action, actionBean).sendToTarget();
        }
        if (serverEventHandler != null) {
            Message.obtain(serverEventHandler, actionBean.action, actionBean).sendToTarget();
        }
    }

    @Override
    public void onFileStatus(int type, SingleFileTransferStatus singleFileStatus) {
        if (serverEventHandler != null) {
            // Here obj is a SingleFileTransferStatus, not an ActionBean, and what is the status
            // type.
            Message.obtain(serverEventHandler, type, singleFileStatus).sendToTarget();
        }
    }

    @Override
    public void onFileEnd(int exceptionCode, ActionBean actionBean) {
        if (jobHandler != null) {
            // what is the exception code; sendMessageRequest posts 10001 this way.
            Message.obtain(jobHandler, exceptionCode, actionBean).sendToTarget();
        }
    }

    @Override
    public void onFileStatusEnd(int type, SingleFileTransferStatus singleFileStatus) {
        if (clientEventHandler != null) {
            Message.obtain(clientEventHandler, type, singleFileStatus).sendToTarget();
        }
    }

    @Override
    public void onJobEnd(ActionBean actionBean) {
        // to CmdClientHandler
        if (cmdClientHandler != null) {
            Message.obtain(cmdClientHandler, actionBean.action, actionBean).sendToTarget();
        }
    }

    public void setListener(TransferChannelCallback listener) {
        if (transferCmdClient != null) {
            transferCmdClient.setListener(listener);
        }
        if (transferCmdServer != null) {
            transferCmdServer.setSocketListener(listener);
        }
    }

    @Override
    public boolean isRunning() {
        if (transferCmdServer == null) {
            BiLinkLog.debug("[BiLink]|[TransferMgr]", "[CmdServerSelfSave]: mTransferCmdServer is null, renew it.");
            transferCmdServer = new CommandServer(this);
        }
        if (!transferCmdServer.isServerAlive()) {
            BiLinkLog.debug("[BiLink]|[TransferMgr]", "[CmdServerSelfSave]: mTransferCmdServer is not ALive, restart it.");
            // A dead server is shut down and started again; this call still returns false, so
            // callers must check again later.
            transferCmdServer.shutdown();
            transferCmdServer.startServer();
            return false;
        }
        if (!transferCmdServer.isReceiverRunning()) {
            BiLinkLog.debug("[BiLink]|[TransferMgr]", "[CmdServerSelfSave]: mTransferCmdServer is not Connected, clear connection and wait.");
            transferCmdServer.closeReceiver();
            return false;
        } else {
            BiLinkLog.debug("[BiLink]|[TransferMgr]", "[CmdServerSelfSave]: mTransferCmdServer is connected!.");
            return true;
        }
    }

    /**
     * If every job has finished while the stage is TRANSFERING, this sends type 15 and clears the
     * jobs. Otherwise it resends type 5 for each job whose receiveAck is still false, then
     * restarts the transfer if dispatchPendingFiles() sent files or jobs remain.
     */
    @Override
    public void clearJobs() {
        if (senderController == null || transferCmdServer == null) {
            return;
        }
        // Runs before the finish check, so any job state it changes is already seen by
        // isAllJobsFinished.
        senderController.checkJobTimeouts();
        BiLinkStage stageNow = BiLinkCore.getInstance().getStage();
        ArrayList<FileTransferJobStatus> fileTransferJobStatuses = senderController.getAllJobStatuses();
        boolean isAllJobsFinish = senderController.isAllJobsFinished();
        // transfer task has finished
        if (isAllJobsFinish && stageNow == BiLinkStage.TRANSFERING) {
            MsgData msgData = new MsgData(15, EmptyJson.emptyJson);
            transferCmdServer.sendMessage(msgData);
            senderController.clearAllJobs();
        } else {
            BiLinkLog.debug("[BiLink]|[TransferMgr]", "[recoverWorkBySnapShot]: reconnect success, just handle next file transfer");
            for (int i = 0, length = fileTransferJobStatuses.size(); i < length; i++) {
                FileTransferJobStatus jobStatus = fileTransferJobStatuses.get(i);
                if (jobStatus.receiveAck) {
                    continue;
                }
                MsgData msgData = new MsgData(5, TransferJobUtil.toJson(jobStatus.transferJob));
                transferCmdServer.sendMessage(msgData);
            }
            // dispatchPendingFiles() is the left operand, so it runs on every call, even when jobs
            // remain.
            if (senderController.dispatchPendingFiles() || !isAllJobsFinish) {
                EventBus.getInstance().publish(new StartTransferEvent());
                onFileStart(3001, new ActionBean(3001));
            }
        }
    }

    /**
     * The checks run in order; each failure publishes an error event and returns a code, and 0
     * means the job was only queued. A duplicate jobId is rejected first, before the server is
     * checked.
     */
    public int submitTransferJob(BiLinkTransferJob transferJob) {
        String jobId = transferJob.jobId;
        FileTransferJobStatus job = getJobStatus(jobId);
        if (job != null) {
            // job exist & is transfering now
            BiLinkLog.error("[BiLink]|[TransferMgr]", "job exsit & is transfering now, jobId: "  +jobId);
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_SEND_JOB_ALREADY_EXSIT);
            return BiLinkErrorCode.ERR_TRANSFER_JOB_ALREADY_EXSIT;
        }
        if (transferCmdServer == null || senderController == null) {
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_SERVER_NOT_START);
            // did not init yet
            return BiLinkErrorCode.ERR_TRANSFER_SERVER_ERROR;
        }
        if (!transferCmdServer.isReceiverRunning()) {
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_NO_CLINET_CONNECTED_SERVER_DISCONNECT);
            // did not connected yet
            return BiLinkErrorCode.ERR_TRANSFER_SERVER_ERROR;
        }
        // Proceeds only when the receiver's address is known; otherwise it fails with -30003.
        if (!senderController.hasSessionKey()) {
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_NO_CLINET_CONNECTED_NO_HOST_SET);
            return BiLinkErrorCode.ERR_TRANSFER_SERVER_ERROR;
        }
        // The checks above used the job as passed in; from here on the prepared job is used.
        transferJob = TransferJobUtil.prepareJob(transferJob);
        DeviceManager mgr = DeviceManager.INSTANCE;
        // get free space
        PeerDeviceVersionInfo deviceInfo = mgr.getPeerDeviceInfo();
        if (deviceInfo == null) {
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_RECEIVER_REMAINING_SPACE_GET_FAILED);
            return BiLinkErrorCode.ERR_TRANSFER_CLIENT_ERROR;
        }
        long remainingSpace = deviceInfo.remainingSpace;
        // The job's size is added to the size of files already queued, so the space check covers
        // all pending work.
        long jobFileSize = TransferJobUtil.totalSize(transferJob.transferFileList);
        jobFileSize += senderController.getTotalFileSize();
        // Below 2 GiB the margin is 1.5x, at or above it 1.2x, with integer division: 1001 bytes
        // needs 1501, and 3 GiB needs 3.6 GiB. The trailing L makes the last multiply long, so
        // 2147483648 does not overflow.
        long needSpace = (jobFileSize < 2 * 1024 * 1024 * 1024L) ? (jobFileSize * 3 / 2) : (jobFileSize * 6 / 5);
        BiLinkLog.debug("[BiLink]|[TransferMgr]", "needSpace: " + DeviceInfo.formatByteSize(needSpace) + ", remainingSpace: " + DeviceInfo.formatByteSize(remainingSpace));
        if (remainingSpace < needSpace) {
            EventBus.getInstance().publishTransferError(jobId, BiLinkErrorCode.ERR_TRANSFER_RECEIVER_REMAINING_SPACE_NOT_ENOUGH);
            return BiLinkErrorCode.ERR_TRANSFER_CLIENT_ERROR;
        }
        if (senderController != null) {
            BiLinkDevice currentDev = mgr.getSelfDevice();
            // Protocol 3 uses the worker count from getTransferWorkerNum4; any other protocol, or
            // no self device, uses the default count.
            if (currentDev != null && currentDev.usedProtocol == 3) {
                senderController.setMaxWorkers(BiLinkConfig.getTransferWorkerNum4());
            } else {
                senderController.setMaxWorkers(BiLinkConfig.getTransferWorkerNum());
            }
        }
        // The job is posted as 3000, then StartTransferEvent is published and 3001 is posted, and
        // the handler receives them in that order.
        onFileStart(3000, new ActionBean(3000, transferJob));
        EventBus.getInstance().publish(new StartTransferEvent());
        onFileStart(3001, new ActionBean(3001));
        return 0;
    }

    public void stopTransfer() {
        if (transferCmdClient != null) {
            // On a receiver this posts 105 to the client handler; on a sender, 206 makes
            // CmdServerHandler send type 3 and disconnect.
            onJobEnd(new ActionBean(105));
        }

        if (transferCmdServer != null) {
            onJobStart(new ActionBean(206));
        }
    }

    public void cancelTransfer() {
        // Passes an empty jobId to cancelJob.
        cancelJob("");
    }

    public void cancelJob(String jobId) {
        cancelTransferWithTag(jobId, "");
    }

    /**
     * Each side that exists publishes its own cancel event, with the sender or receiver code, and
     * sends type 17 with jobId and tag to the peer. 3006 is posted locally even if building the
     * JSON fails.
     */
    public void cancelTransferWithTag(String jobId, String tag) {
        BiLinkLog.debug("[BiLink]|[TransferMgr]", "[cancelTransfer]: jobId:" +jobId + " tag:" +tag);
        if (transferCmdServer != null) {
            EventBus.getInstance().publish(new TransferCancelEvent(jobId, BiLinkErrorCode.ERR_TRANSFER_JOB_CANCEL_BY_SENDER, "cancel by sender", tag));
            try {
                JSONObject json = new JSONObject();
                json.put("jobId", jobId);
                json.put("tag", tag);
                MsgData msgData = new MsgData(17, json.toString());
                transferCmdServer.sendMessage(msgData);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if (transferCmdClient != null) {
            EventBus.getInstance().publish(new TransferCancelEvent(jobId, BiLinkErrorCode.ERR_TRANSFER_JOB_CANCEL_BY_RECEIVER, "cancel by receiver", tag));
            try {
                JSONObject json = new JSONObject();
                json.put("jobId", jobId);
                json.put("tag", tag);
                MsgData msgData = new MsgData(17, json.toString());
                transferCmdClient.sendMessageAsync(msgData);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        onFileStart(3006, new ActionBean(3006, jobId));
    }

    public void pauseTransfer() {
        // The sender pool is shut down first. Posting 108 and 211 covers both roles, because each
        // post is skipped when its handler is absent, and 211 sends type 100 to the peer.
        if (senderController != null) {
            senderController.shutdownPool();
        }
        onJobEnd(new ActionBean(108));
        onJobStart(new ActionBean(211));
    }

    public void sendMessageRequest(BiLinkMessageRequest request) {
        onFileEnd(10001, new ActionBean(10001, request));
    }

    @Override
    public FileTransferJobStatus getJobStatus(String jobId) {
        FileTransferJobStatus job = null;
        if (senderController != null) {
            job = senderController.getJobStatus(jobId);
        } else if (receiverController != null) {
            job = receiverController.getJobStatus(jobId);
        }
        return job;
    }

    @Override
    public ArrayList<FileTransferJobStatus> getJobIds() {
        ArrayList<FileTransferJobStatus> jobList =  null;
        if (senderController != null) {
            jobList = senderController.getAllJobStatuses();
        } else if (receiverController != null) {
            jobList = receiverController.getAllJobStatus();
        }
        return jobList;
    }

    /**
     * Returns getTransferSpeed for the job from the active role's manager, or 0 when none was
     * built.
     */
    public long getFileSize(String jobId) {
        long speed = 0;
        if (senderController != null ) {
            speed = senderController.getTransferSpeed(jobId);
        } else if (receiverController != null) {
            speed = receiverController.getTransferSpeed(jobId);
        }
        return speed;
    }

    @Override
    public void startAll() {
        if (receiverController != null) {
            receiverController.startListening();
        }
        if (senderController != null) {
            senderController.notifyIfAllFinished();
            senderController.shutdownPool();
        }
    }
}
