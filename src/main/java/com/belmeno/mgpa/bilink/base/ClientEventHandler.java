package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.transfer.status.SingleFileTransferStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

/**
 * The receiving side's file and job events, on the command thread: it keeps the receive jobs up
 * to date, hands each received file to verification and tells the sender how every file ended
 * (type 13 verified, type 16 failed).
 */
public class ClientEventHandler extends Handler {
    private static final String TAG = "[BiLink][ClientEventHandler]";

    private ReceiveJobManager receiverController;
    private CommandClient commandClient;

    public ClientEventHandler(Looper looper) {
        super(looper);
    }

    public void setReceiverController(ReceiveJobManager receiverController) {
        this.receiverController = receiverController;
    }

    public void setCommandClient(CommandClient commandClient) {
        this.commandClient = commandClient;
    }

    @Override
    public void handleMessage(Message msg) {
        BiLinkLog.debugf(TAG, "[ClientEventHandler]: %d, obj: %s", msg.what, msg.obj);
        if (receiverController == null) {
            return;
        }
        switch (msg.what) {
            case 2101:
            case 2103:
                receiverController.onTransferEvent(msg.what, (SingleFileTransferStatus) msg.obj);
                break;
            case 2102:
                receiverController.verifyFile((SingleFileTransferStatus) msg.obj);
                break;
            case 2204: {
                SingleFileTransferStatus status = (SingleFileTransferStatus) msg.obj;
                receiverController.onTransferEvent(2204, status);
                EventBus.getInstance().publish(new FileCompleteState(status.fileInfo, 0));
                send(new MsgData(13, BiLinkTransferJsonUtil.fileInfoToJson(status.fileInfo).toString()));
                break;
            }
            case 2104:
            case 2205: {
                SingleFileTransferStatus status = (SingleFileTransferStatus) msg.obj;
                BiLinkTransferFileInfo fileInfo = status.fileInfo;
                fileInfo.errorCode = status.errorCode;
                receiverController.onTransferEvent(msg.what, status);
                if (receiverController.recordFailedFile(fileInfo)) {
                    EventBus.getInstance().publish(new FileCompleteState(fileInfo, fileInfo.errorCode));
                }
                send(new MsgData(16, BiLinkTransferJsonUtil.fileInfoToJson(fileInfo).toString()));
                break;
            }
            case 3003: {
                ActionBean bean = (ActionBean) msg.obj;
                EventBus.getInstance().publish(new EndTransferEvent());
                EventBus.getInstance().publish(new EndVerifyEvent(bean.job.jobId));
                receiverController.checkAllFinished();
                break;
            }
            case 3004:
                EventBus.getInstance().publish(new ServerActionEvent());
                break;
            case 3006:
                receiverController.removeJob(((ActionBean) msg.obj).clientIp);
                break;
            default:
                break;
        }
    }

    private void send(MsgData msgData) {
        if (commandClient != null) {
            commandClient.sendMessageAsync(msgData);
        }
    }
}
