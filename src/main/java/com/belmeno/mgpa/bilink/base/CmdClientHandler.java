/*
 * Runs on the Looper given to it and turns each Message, whose obj is read as an ActionBean, into
 * actions of the command channel client. Local events arrive as msg.what codes and end in
 * CommandClient calls. Messages received from the peer come in under code 121 and are routed by
 * their MsgData type to the receive job manager, the EventBus or the DeviceManager. The setters
 * must be called before messages arrive, because several branches use commandClient without a null
 * check.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.util.BiLinkLog;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONObject;

/**
 * 处理命令通道客户端的消息.
 */
public class CmdClientHandler extends Handler {
    /**
     * Set through setCommandClient; sendDeviceInfo and notifyClientDisconnect skip their work
     * while it is null.
     */
    private CommandClient commandClient;
    private ReceiveJobManager receiveJobManager;
    private MessageManager messageManager;


    public CmdClientHandler(Looper looper) {
        super(looper);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ActionBean action = (ActionBean) msg.obj;

        BiLinkLog.debugf("[BiLink][CmdClientHandler]", "[ClientHandler]: %d, %s", msg.what, action.toString());
        switch (msg.what) {
            case 101: // 连接服务端成功
                sendDeviceInfo();
                commandClient.resetHeartbeat();
                commandClient.setAlive(true);
                commandClient.sendHeartbeat();
                break;
            case 121: // 收到消息
                dispatchMessage(action.msgData);
                break;

            case 108:
                if (commandClient != null) {
                    // Tells the peer with type 100, which is the type this handler itself treats
                    // as sender exit when it receives it.
                    commandClient.sendMessageAsync(new MsgData(100, EmptyJson.emptyJson));
                }
                break;

            case 103:
                notifyClientDisconnect(BiLinkErrorCode.ERR_SOCKET_CONNECT_FAIL, "client connect server fail.");
                break;
            case 104:
                commandClient.setAlive(false);
                // The error code tells whether the socket dropped with Wi-Fi still on or while
                // this device's Wi-Fi was off.
                if (PermissionChecker.isWifiEnabled()) {
                    notifyClientDisconnect(BiLinkErrorCode.ERR_DISCONNECT_SOCKET, "server is disconnected");
                } else {
                    notifyClientDisconnect(BiLinkErrorCode.ERR_DISCONNECT_SELF_WIFI_DISABLE, "server is disconnected, wifi disable!");
                }
                break;

            case 105:
                if (commandClient != null) {
                    // Marked not alive first. The type 3 message, which the receiving side here
                    // reads as a user disconnect, is written directly on this thread rather than
                    // queued, and a write failure is only logged so the local disconnect below
                    // still runs.
                    commandClient.setAlive(false);
                    try {
                        commandClient.writeMessage(new MsgData(3, EmptyJson.emptyJson));
                    } catch (Throwable th) {
                        BiLinkLog.error("[BiLink][CmdClientHandler]", "Client Msg Send Error: " + th);
                    }
                }
                notifyClientDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_USER_CANCEL, "client disconnect by user");
                break;
            case 123:
                // A heartbeat goes out only while the socket is connected, but notifyPeerOffline
                // is called either way.
                if (commandClient.isConnected()) {
                    commandClient.sendHeartbeat();
                }
                commandClient.notifyPeerOffline();
                break;


            case 106:
                if (commandClient != null) {
                    commandClient.setAlive(false);
                }
                notifyClientDisconnect(BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_FAKE, "server is fake device!");
                break;
            default:
                break;
        }
    }


    public void setCommandClient(CommandClient commandClient) {
        this.commandClient = commandClient;
    }


    public void setReceiveJobManager(ReceiveJobManager manager) {
        receiveJobManager = manager;
    }

    public void setMessageManager(MessageManager manager) {
        messageManager = manager;
    }

    /**
     * 发送本机设备信息
     */
    private void sendDeviceInfo() {
        BiLinkLog.debug("[BiLink][CmdClientHandler]", "[sendDeviceInfoInClient]: ");
        if (commandClient != null) {
            commandClient.notifyListenerReady();

            // Sends this device's version info as type 4, the same type parseDeviceVersionInfo
            // reads from the peer. When the init info has role 1, the history of successful files
            // is added as JSON in lastTransferInfo; any failure there is swallowed and the info is
            // sent without it.
            PeerDeviceVersionInfo versionInfo = PeerDeviceVersionInfoHelper.buildVersionInfo();
            BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
            if (initInfo != null && initInfo.role == 1) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("successFiles", BiLinkDatabase.INSTANCE.getHistorySuccessFiles());
                    versionInfo.lastTransferInfo = object.toString();
                } catch (Throwable th) {
                }
            }
            MsgData msgData = new MsgData(4, PeerDeviceVersionInfoHelper.serializeVersionInfo(versionInfo));
            commandClient.sendMessageAsync(msgData);
        }
    }

    /**
     * client 在本地 报错
     */
    private void notifyClientDisconnect(int errorCode, String errorMsg) {
        // Stops the client, closes the connection and only then reports the error to the listener;
        // with no client set it only logs.
        BiLinkLog.debugf("[BiLink][CmdClientHandler]", "[notifyClientDisconnect]: %d, %s", errorCode, errorMsg);

        if (commandClient != null) {
            commandClient.sendStop();
            commandClient.disconnect();
            commandClient.notifyListenerError(errorCode, errorMsg);
        }
    }

    /**
     * 处理收到的消息
     */
    private void dispatchMessage(MsgData original) {
        if (original == null) {

            return;
        }
        //更新超时计数
        commandClient.resetHeartbeat();

        // Every received message, whatever its type, has already reset the heartbeat counter
        // above. adjustForVersion rewrites the message according to the mode that
        // parseDeviceVersionInfo sets through MsgFilter.setMode, so messages that arrive before
        // the peer's version info use whatever mode MsgFilter held before.
        MsgData dataObj = MsgFilter.Companion.adjustForVersion(original);
        switch (dataObj.type) {
            case 1: //心跳
                commandClient.resetHeartbeat();
                break;
            case 10:
                notifyClientTransferStart(dataObj);
                break;
            case 5:
                handleTransferJob(dataObj);
                break;

            case 4:
                parseDeviceVersionInfo(dataObj);
                break;
            // Type 1001 answers with the status carried in index; type 1000 parses content into a
            // BiLinkMessageRequest and hands it to the client.
            case 1001:
                commandClient.sendStatus(dataObj.index);
                break;
            case 1000:
                BiLinkMessageRequest request = BiLinkMessageRequest.jsonToMessageRequest(dataObj.content);
                commandClient.sendRequest(request);
                break;
            case 100:
                notifyClientDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_SENDER, "sender exit!");
                break;

            case 3:
                notifyClientDisconnect(BiLinkErrorCode.ERR_DISCONNECT_BY_SENDER, "sender disconnect by user!");
                break;
            case 18:
                notifyClientDisconnect(BiLinkErrorCode.ERR_TRANSFER_TIMEOUT, "transfer timeout!");
                break;

            case 15:
                JSONObject jobStop;
                String stopJobId = "";
                try {
                    // A missing jobId becomes an empty string and is still passed to stopJob;
                    // unparsable content is printed and no job is stopped.
                    jobStop = new JSONObject(dataObj.content);
                    stopJobId = jobStop.optString("jobId", "");
                    receiveJobManager.stopJob(stopJobId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 16:
                BiLinkTransferFileInfo fileInfo = BiLinkTransferJsonUtil.parseFileInfoFromString(dataObj.content);
                receiveJobManager.onFileError(fileInfo);
                break;
            case 17:
                String jobId = "";
                String tag = "";
                try {
                    JSONObject jobCancel = new JSONObject(dataObj.content);
                    jobId = jobCancel.optString("jobId", "");
                    tag = jobCancel.optString("tag", "");
                    // Listeners hear of the cancellation, with the sender's error code and tag,
                    // before the job is removed; as with type 15, a missing jobId or tag becomes
                    // an empty string.
                    EventBus.getInstance().publish(new TransferCancelEvent(jobId, BiLinkErrorCode.ERR_TRANSFER_JOB_CANCEL_BY_SENDER, "cancel by sender", tag));
                    receiveJobManager.removeJob(jobId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


    /**
     * 开始 传输
     */
    private void notifyClientTransferStart(MsgData dataObj) {
        BiLinkLog.debug("[BiLink][CmdClientHandler]", "[notifyClientTransferStart]: ");
        EventBus.getInstance().publish(new StartTransferEvent());

        if (commandClient != null) {
            MsgData msgData = new MsgData(10, EmptyJson.emptyJson);
            commandClient.sendMessageAsync(msgData);
        }
    }

    /**
     * Handles a type 5 job offer: nothing happens unless both the job manager and the client are
     * set and the content parses to a job. The job is registered before the type 6 reply carrying
     * its jobId is sent, then the receive-start and job-start events are published.
     */
    private void handleTransferJob(final MsgData originalData) {
        if (originalData == null) {
            return;
        }
        if (receiveJobManager != null && commandClient != null) {
            BiLinkTransferJob job = BiLinkTransferJsonUtil.parseJob(originalData.content);
            if (job == null) {
                BiLinkLog.debug("[BiLink][CmdClientHandler]", "[parseFileTransferJobInClient] null.");
                return;
            }
            receiveJobManager.addJob(job);

            try {
                JSONObject object = new JSONObject();
                object.put("jobId", job.jobId);
                MsgData msgData = new MsgData(6, object.toString());
                commandClient.sendMessageAsync(msgData);
                //通知
                EventBus.getInstance().publish(new TransferContentEvent(1, "开始接收", job.transferFileList));
                EventBus.getInstance().publish(new StartTransferJobEvent(job.jobId));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the peer's type 4 version info. A peer flagged as fake only triggers
     * notifyReconnecting, and nothing is stored. Otherwise the uuid decides: with stored peer uuid
     * "a" and incoming "a", it counts as a reconnect and updates the connected device with 5,
     * keeping the stored info. A different or empty incoming uuid replaces the peer info,
     * connection id and message mode and publishes ReceiveConfigEvent, even when versionInfo is
     * null.
     */
    private void parseDeviceVersionInfo(MsgData deviceInfo) {
        PeerDeviceVersionInfo versionInfo = PeerDeviceVersionInfoHelper.parseVersionInfo(deviceInfo.content);
        DeviceManager deviceManager = DeviceManager.INSTANCE;
        BiLinkDevice device = deviceManager.getConnectedDevice();
        if (DeviceSignHelper.INSTANCE.isFakePeer(versionInfo)) {
            commandClient.notifyReconnecting();
            return;
        }

        PeerDeviceVersionInfo tempInfo = deviceManager.getPeerDeviceInfo();
        String lastPeerUuid = tempInfo != null && tempInfo.uuid != null ? tempInfo.uuid : "";
        String currentPeerUuid = versionInfo != null && versionInfo.uuid != null ? versionInfo.uuid : "";

        // An empty current uuid never matches, so a peer without a uuid is always handled as a new
        // peer.
        if (!StringUtil.isEmpty(currentPeerUuid) && currentPeerUuid.equals(lastPeerUuid)) {
            BiLinkLog.debug("[BiLink][CmdClientHandler]", "[parseDeviceVersionInfo]: reconnect success. ");
            //重连成功
            deviceManager.updateConnectedDevice(device, 5);
        } else {

            //设置对端版本
            deviceManager.setPeerDeviceInfo(versionInfo);

            //更新连接模式

            if (versionInfo != null) {
                deviceManager.setConnectionId(versionInfo.connectionID);
                MsgFilter.Companion.setMode(versionInfo.msgDataVersion);
            }
            //更新设备版本信息
            EventBus.getInstance().publish(new ReceiveConfigEvent(device, versionInfo));

        }
    }
}
