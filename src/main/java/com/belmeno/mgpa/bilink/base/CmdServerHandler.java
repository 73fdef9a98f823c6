/*
 * Handles command-channel events for the sending side on one looper thread. Each Message carries
 * an action code in what and an ActionBean in obj, and the switch routes it to the command server
 * or the send job manager. Case 221 carries a message from the peer, which handleTransferMessage
 * decodes with MsgFilter and routes by its own type: handshake info, acknowledgements, file
 * results, cancels and disconnects. The setters must run before messages arrive, because several
 * cases call the server or job manager without a null check. The disconnect cases end in
 * notifyServerDisconnect, and any Throwable is logged so the looper keeps running.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;
import com.belmeno.mgpa.bilink.util.BiLinkLog;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONObject;

public class CmdServerHandler extends Handler {
    private MessageManager eventReceiver;
    /**
     * Null until its setter runs; TransferJobManager.linkHandlers sets this and transferCmdServer
     * before it starts the server.
     */
    private SendJobManager senderController;
    private CommandServer transferCmdServer;

    public CmdServerHandler(Looper looper) {
        super(looper);
    }

    public void setTransferCmdServer(CommandServer transferCmdServer) {
        this.transferCmdServer = transferCmdServer;
    }

    public void setSenderController(SendJobManager senderController) {
        this.senderController = senderController;
    }

    public void setEventReceiver(MessageManager eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // obj must be an ActionBean; a null obj fails at toString() below and another type
            // fails the cast, and in both cases the catch logs it and the message is dropped.
            ActionBean actionBean = (ActionBean) msg.obj;
            BiLinkLog.debugf("[BiLink][CmdServerHandler]", "[ServerHandler]: %d, %s", msg.what, actionBean.toString());
            switch (msg.what) {
                // Cases 203, 210, 222 and 223 call transferCmdServer without a null check, so an
                // unset server ends in the catch block.
                case 203:
                    transferCmdServer.notifyComplete();
                    // The heartbeat count is reset right after the client is accepted.
                    transferCmdServer.resetHeartbeat();
                    break;
                case 204:
                    // receiver has connected to us
                    sendHandshake(actionBean);
                    break;
                // The error code depends on Wi-Fi state, so listeners can tell a lost client apart
                // from this device's own Wi-Fi being off.
                case 205:
                    if (PermissionChecker.isWifiEnabled()) {
                        notifyServerDisconnect(BiLinkErrorCode.ERR_SOCKET_LOST_CLIENT, "client is lost!");
                    } else {
                        notifyServerDisconnect(BiLinkErrorCode.ERR_DISCONNECT_SELF_WIFI_DISABLE, "client disconnected, wifi disable!");
                    }
                    break;
                // Type 3 goes to the peer through sendRequest before the local close, so the peer
                // learns the disconnect came from the user.
                case 206:
                    if (transferCmdServer != null) {
                        MsgData data = new MsgData(3, EmptyJson.emptyJson);
                        transferCmdServer.sendRequest(data);
                    }
                    notifyServerDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_USER_CANCEL, "disconnect client by user");
                    break;
                case 209:
                    notifyServerDisconnect(BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_FAKE, "disconnect fake client!");
                    break;
                case 210:
                    transferCmdServer.startServer();
                    break;
                // Only tells the peer with type 100; the local connection stays open.
                case 211:
                    if (transferCmdServer != null) {
                        MsgData msg_pause = new MsgData(100, EmptyJson.emptyJson);
                        transferCmdServer.sendMessage(msg_pause);
                    }
                    break;
                // The peer gets type 18 first, then the local side closes with the timeout code.
                case 212:
                    if (transferCmdServer != null) {
                        MsgData msg_timeout = new MsgData(18, EmptyJson.emptyJson);
                        transferCmdServer.sendMessage(msg_timeout);
                    }
                    notifyServerDisconnect(BiLinkErrorCode.ERR_TRANSFER_TIMEOUT,"transfer timeout!");
                    break;
                // A message read from the peer; see handleTransferMessage.
                case 221:
                    handleTransferMessage(actionBean.msgData);
                    break;
                // Forwards a message that was already built, without changing it.
                case 222:
                    transferCmdServer.sendMessage(actionBean.msgData);
                    break;
                case 223:
                    // The next heartbeat is scheduled only while connected, and the cycle goes on
                    // until notifyServerDisconnect stops it. Pending content messages are checked
                    // on every tick.
                    if (transferCmdServer.isReceiverRunning()) {
                        // Both checks are skipped while no receiver is running, but sendFileEnd
                        // below runs on every tick.
                        transferCmdServer.checkHeartbeat();
                        senderController.checkJobTimeouts();
                    }
                    transferCmdServer.sendFileEnd();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            BiLinkLog.error("[BiLink][CmdServerHandler]", "ServerHandler: exception " +t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Records the client IP with the file server port. It then generates a new 32-character
     * connection id, stores it in the registry and sends it with the version info as type 4.
     */
    private void sendHandshake(ActionBean actionBean) {
        // The session address is set only when both the job manager and a non-empty client IP
        // exist, and it always uses the configured file server port.
        if (senderController != null && !TextUtils.isEmpty(actionBean.clientIp)) {
            senderController.setSessionInfo(actionBean.clientIp, BiLinkConfig.getFileServerPort());
        }
        if (transferCmdServer != null) {
            // The new connection id is written into this info object before it is serialized, so
            // the peer receives the same id that DeviceManager stores.
            PeerDeviceVersionInfo myInfo = PeerDeviceVersionInfoHelper.getCachedVersionInfo(false);
            String connectionId = AesUtil.randomAlphanumeric(32);
            DeviceManager.INSTANCE.setConnectionId(connectionId);
            myInfo.connectionID = connectionId;
            MsgData msgData = new MsgData(4, PeerDeviceVersionInfoHelper.serializeVersionInfo(myInfo));
            transferCmdServer.sendMessage(msgData);
        }
    }

    /**
     * Marks the server not alive and closes the receiver before reporting the error, so listeners
     * see a connection that is already closed; with no server set, only the log line runs.
     */
    private void notifyServerDisconnect(int errorCode, String errorMessage) {
        BiLinkLog.debugf("[BiLink][CmdServerHandler]", "[notifyServerDisconnect]: %d, %s", errorCode, errorMessage);
        if (transferCmdServer != null) {
            transferCmdServer.setAlive(false);
            transferCmdServer.closeReceiver();
            transferCmdServer.notifyError(errorCode,  errorMessage);
        }
    }

    /**
     * Processes the peer's type 4 info. A fake peer gets notifyReady and nothing else, with no
     * heartbeat reset and no alive flag. Any other peer is marked alive with a fresh heartbeat,
     * then its uuid is compared with the peer info stored earlier.
     */
    private void handleClientInfo(MsgData msgData) {
        DeviceManager mgr = DeviceManager.INSTANCE;
        BiLinkDevice connectedDevice = mgr.getConnectedDevice();
        PeerDeviceVersionInfo theirInfo = PeerDeviceVersionInfoHelper.parseVersionInfo(msgData.content);
        if (DeviceSignHelper.INSTANCE.isFakePeer(theirInfo)) {
            transferCmdServer.notifyReady();
            return;
        }
        transferCmdServer.resetHeartbeat();
        transferCmdServer.setAlive(true);
        transferCmdServer.checkHeartbeat();
        PeerDeviceVersionInfo myInfo = mgr.getPeerDeviceInfo();
        // A missing info or empty uuid becomes "", and an empty theirUuid never counts as a match.
        // For example, stored "" and received "" take the else branch.
        String myUuid = myInfo != null && !TextUtils.isEmpty(myInfo.uuid) ? myInfo.uuid : "";
        String theirUuid = theirInfo != null && !TextUtils.isEmpty(theirInfo.uuid) ? theirInfo.uuid : "";
        if (!StringUtil.isEmpty(theirUuid) && theirUuid.equals(myUuid)) {
            // Same non-empty uuid as the stored peer: only the connected device is updated with
            // state 5, and no config event is published.
            mgr.updateConnectedDevice(connectedDevice, 5);
        } else {
            mgr.setPeerDeviceInfo(theirInfo);
            if (theirInfo != null) {
                // The MsgFilter mode set here decides how adjustForVersion decodes every later
                // message.
                MsgFilter.Companion.setMode(theirInfo.msgDataVersion);
            }
            EventBus.getInstance().publish(new ReceiveConfigEvent(connectedDevice, theirInfo));
        }
    }

    /**
     * A null message returns before the heartbeat reset, so it does not count as activity.
     */
    private void handleTransferMessage(MsgData msgData) {
        if (msgData == null) {
            return;
        }
        // Any non-null message counts as activity and resets the heartbeat before decoding; types
        // not listed below get only this reset.
        transferCmdServer.resetHeartbeat();
        MsgData decryptMsgData = MsgFilter.Companion.adjustForVersion(msgData);
        switch (decryptMsgData.type) {
            case 1:
                // Type 1 carries no data, so it has no effect beyond the reset.
                transferCmdServer.resetHeartbeat();
                break;
            case 4:
                handleClientInfo(decryptMsgData);
                break;
            case 13:
                BiLinkTransferFileInfo fileInfo = BiLinkTransferJsonUtil.parseFileInfoFromString(decryptMsgData.content);
                senderController.reportFileSuccess(fileInfo);
                break;
            // Type 6 acknowledges a job: setting receiveAck stops TransferJobManager.clearJobs
            // from resending type 5 for it. A missing jobId looks up "", and bad JSON skips
            // dispatchPendingFiles as well.
            case 6:
                try {
                    JSONObject json = new JSONObject(decryptMsgData.content);
                    String jobId = json.optString("jobId", "");
                    FileTransferJobStatus jobStatus = senderController.getJobStatus(jobId);
                    if (jobStatus != null) {
                        jobStatus.receiveAck = true;
                    }
                    senderController.dispatchPendingFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1001:
                transferCmdServer.sendStatus(decryptMsgData.index);
                break;
            case 16:
                // Type 16 reports a failed file, the counterpart of type 13 above.
                BiLinkTransferFileInfo info = BiLinkTransferJsonUtil.parseFileInfoFromString(decryptMsgData.content);
                senderController.reportFileFailure(info);
                break;
            // Type 17 is a cancel from the receiver: listeners hear of it first, then the local
            // job is cancelled; bad JSON skips both steps.
            case 17:
                try {
                    JSONObject json = new JSONObject(decryptMsgData.content);
                    String jobId = json.optString("jobId", "");
                    String tag = json.optString("tag", "");
                    // send cancel transfer event
                    EventBus.getInstance().publish(new TransferCancelEvent(jobId, BiLinkErrorCode.ERR_TRANSFER_JOB_CANCEL_BY_RECEIVER, "cancel by receiver", tag));
                    senderController.cancelJob(jobId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Type 1000 is parsed into a request and sent back out through the server.
            case 1000:
                BiLinkMessageRequest messageRequest = BiLinkMessageRequest.jsonToMessageRequest(decryptMsgData.content);
                transferCmdServer.sendRequest(messageRequest);
                break;
            // Type 99 replaces the peer config during a session. A fake peer gets notifyReady
            // only; otherwise every queued job is cleared before the new config is announced.
            case 99:
                PeerDeviceVersionInfo versionInfo = PeerDeviceVersionInfoHelper.parseVersionInfo(decryptMsgData.content);
                if (DeviceSignHelper.INSTANCE.isFakePeer(versionInfo)) {
                    transferCmdServer.notifyReady();
                    return;
                }
                DeviceManager.INSTANCE.setPeerDeviceInfo(versionInfo);
                senderController.clearAllJobs();
                EventBus.getInstance().publish(new ReceiveConfigEvent(DeviceManager.INSTANCE.getConnectedDevice(), versionInfo));
                break;
            // Types 100 and 3 both close with ERR_DISCONNECT_BY_RECEIVER and differ only in the
            // message text.
            case 100:
                notifyServerDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_RECEIVER, "receiver exit!");
                break;
            case 3:
                notifyServerDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_RECEIVER, "receiver disconnect by user!!");
                break;
        }
    }

}
