/*
 * Turns every discovery, connection, transfer and message callback into one uniform
 * sendAction(action, code, param, data1, data2, data3) call, which subclasses deliver to the game
 * side. Objects are serialized to JSON strings and binary message content is Base64-encoded.
 * Larger payloads, such as peer transfer info, server file lists and per-job success and fail
 * lists, are written to .bk files in the app directory, so only their paths travel in the string
 * slots. ActionListener gives each callback a numeric code grouped by hundreds: 1xx discovery, 2xx
 * connection, 3xx transfer, 4xx message.
 */
package com.belmeno.mgpa.bilink.proxy;

import android.util.Base64;

import com.belmeno.mgpa.bilink.BKTransferInfo;
import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.BiLinkMessageResponse;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.ConnectActionListener;
import com.belmeno.mgpa.bilink.DiscoverActionListener;
import com.belmeno.mgpa.bilink.MessageActionListener;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.TransferActionListener;
import com.belmeno.mgpa.bilink.base.AppContextProvider;
import com.belmeno.mgpa.bilink.base.BiLinkTransferJsonUtil;
import com.belmeno.mgpa.bilink.base.DeviceManager;
import com.belmeno.mgpa.bilink.base.FileHelper;
import com.belmeno.mgpa.bilink.base.JsonConverter;
import com.belmeno.mgpa.bilink.game.CallbackType;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseCallbackProxy implements DiscoverActionListener,
        ConnectActionListener,
        TransferActionListener,
        MessageActionListener {
    private CallbackType callbackType;

    public BaseCallbackProxy(CallbackType callbackType) {
        this.callbackType = CallbackType.JAVA;
        this.callbackType = callbackType;
    }

    /**
     * Subclasses choose the transport. code and param carry integers such as an error code,
     * content id or size. The three strings carry JSON, plain text, Base64 or file paths depending
     * on the action. Unused slots get "", but a passed-through message or converted value may
     * itself be null.
     */
    protected abstract void sendAction(ActionListener actionListener, int code, int param, String data1, String data2, String data3);

    @Override
    public void onConnectionError(BiLinkDevice remoteDevice, int code, String message) {
        // The error code goes in the first int slot, the device as JSON in data1 and the message
        // in data2.
        this.sendAction(ActionListener.onConnectionError,
                code, 0, JsonConverter.toJson(remoteDevice), message, "");
    }

    @Override
    public void onConnectionStart(BiLinkDevice remoteDevice) {
        this.sendAction(ActionListener.onConnectionStart,
                0, 0, JsonConverter.toJson(remoteDevice), "", "");
    }

    @Override
    public void onConnectionSuccess(BiLinkDevice remoteDevice) {
        this.sendAction(ActionListener.onConnectionSuccess,
                0, 0, JsonConverter.toJson(remoteDevice), "", "");
    }

    @Override
    public void onDiscoveryComplete() {
        this.sendAction(ActionListener.onDiscoveryComplete,
                0, 0, "", "", "");
    }

    @Override
    public void onDiscoveryError(int code, String message) {
        // Unlike a connection error, a discovery error carries its message in data1, not data2.
        this.sendAction(ActionListener.onDiscoveryError,
                code, 0, message, "", "");
    }

    @Override
    public void onDiscoveryStart() {
        this.sendAction(ActionListener.onDiscoveryStart,
                0, 0, "", "", "");
    }

    @Override
    public void onMessageReceive(BiLinkMessageRequest request) {
        // Null content is replaced in place with an empty array, which changes the caller's
        // request, so both branches below can convert it without a null check.
        if (request.contentBytes == null) {
            request.contentBytes = "".getBytes();
        }

        // contentType 0 is treated as text and decoded with the platform default charset. Type 1
        // is sent as single-line Base64 (NO_WRAP), so bytes {0x01, 0x02} become "AQI=". Any other
        // type sends nothing.
        if (request.contentType == 0) {
            this.sendAction(ActionListener.onMessageReceive,
                    request.contentId, request.contentType, new String(request.contentBytes), "", "");
        } else if (request.contentType == 1) {
            this.sendAction(ActionListener.onMessageReceive,
                    request.contentId, request.contentType, Base64.encodeToString(request.contentBytes, Base64.NO_WRAP), "", "");
        }
    }

    @Override
    public void onMessageResponse(BiLinkMessageResponse response) {
        this.sendAction(ActionListener.onMessageResponse,
                response.contentId, response.errorCode, "", "", "");
    }

    @Override
    public void onNoticePeerDeviceVersionInfo(PeerDeviceVersionInfo peerDeviceVersionInfo) {
        // The peer's lastTransferInfo text is moved into a fixed file, lastinfo.bk, in the app
        // directory, replacing any earlier file.
        String lastTransferInfoPath = AppContextProvider.getDirectory() + File.separator + "lastinfo.bk";
        if (FileHelper.exists(lastTransferInfoPath)) {
            FileHelper.deleteFile(lastTransferInfoPath);
        }
        FileHelper.writeFile(lastTransferInfoPath, peerDeviceVersionInfo.lastTransferInfo);
        // Clearing the field before serialization keeps the possibly large text out of the JSON in
        // data1; the game reads it from the path in data2. This also changes the caller's object.
        peerDeviceVersionInfo.lastTransferInfo = "";
        this.sendAction(ActionListener.onNoticePeerDeviceVersionInfo,
                0, 0, JsonConverter.toJson(peerDeviceVersionInfo), lastTransferInfoPath, "");

    }

    @Override
    public void onNoticeServerCfgInfo(int code, String fileList) {
        // A null device name becomes "", which gives the file name "_filelist.bk". A name such as
        // "DEV" gives "DEV_filelist.bk", so each device name has its own list file.
        String ssn = DeviceManager.INSTANCE.getDeviceName();
        if (ssn == null) {
            ssn = "";
        }

        String filePath = AppContextProvider.getDirectory() + File.separator + ssn + "_" + "filelist.bk";
        if (FileHelper.exists(filePath)) {
            FileHelper.deleteFile(filePath);
        }

        FileHelper.writeFile(filePath, fileList);
        // 文件列表写入文件后，回调中传递文件路径
        this.sendAction(ActionListener.onNoticeServerCfgInfo, code, 0, filePath, "", "");
    }

    @Override
    public void onPeersAvailable(ArrayList lanDevices) {
        this.sendAction(ActionListener.onPeersAvailable,
                0, 0, JsonConverter.toJson(lanDevices), "", "");
    }

    @Override
    public void onSelfDeviceInfo(BiLinkDevice selfDevice) {
        this.sendAction(ActionListener.onSelfDeviceInfo,
                0, 0, JsonConverter.toJson(selfDevice), "", "");
    }

    @Override
    public void onTransferComplete(BKTransferInfo transferInfo) {
        // The success and fail file lists are each wrapped with the job id and written to per-job
        // files, so job 7 yields 7_success.bk and 7_fail.bk, and any existing files are deleted
        // first. The summary JSON goes in data1 and the two paths in data2 and data3.
        String successFilePath = AppContextProvider.getDirectory() + File.separator +
                transferInfo.jobId + "_success.bk";

        if (FileHelper.exists(successFilePath)) {
            FileHelper.deleteFile(successFilePath);
        }
        String success = BiLinkTransferJsonUtil.jobToJson(transferInfo.jobId, BiLinkTransferJsonUtil.fileInfoListToJson(transferInfo.success));
        FileHelper.writeFile(successFilePath, success);
        String failFilePath = AppContextProvider.getDirectory() + File.separator +
                transferInfo.jobId + "_fail.bk";

        if (FileHelper.exists(failFilePath)) {
            FileHelper.deleteFile(failFilePath);
        }
        String fail = BiLinkTransferJsonUtil.jobToJson(transferInfo.jobId, BiLinkTransferJsonUtil.fileInfoListToJson(transferInfo.fails));
        FileHelper.writeFile(failFilePath, fail);
        this.sendAction(ActionListener.onTransferComplete,
                0, 0, JsonConverter.toJson(transferInfo), successFilePath, failFilePath);
    }

    @Override
    public void onTransferError(BKTransferInfo transferInfo) {
        this.sendAction(ActionListener.onTransferError,
                0, 0, JsonConverter.toJson(transferInfo), "", "");
    }

    @Override
    public void onTransferFileComplete(BiLinkTransferFileInfo fileInfo, int totalSize) {
        // Here the first int slot carries totalSize instead of a code, and the file info is
        // rendered with fileInfoToJson(...).toString() instead of JsonConverter.
        this.sendAction(ActionListener.onTransferFileComplete,
                totalSize, 0, BiLinkTransferJsonUtil.fileInfoToJson(fileInfo).toString(), "", "");
    }

    @Override
    public void onTransferProgressInfo(BKTransferInfo transferInfo) {
        this.sendAction(ActionListener.onTransferProgressInfo,
                0, 0, JsonConverter.toJson(transferInfo), "", "");
    }

    @Override
    public void onTransferStart(BKTransferInfo transferInfo) {
        this.sendAction(ActionListener.onTransferStart,
                0, 0, JsonConverter.toJson(transferInfo), "", "");
    }

    /**
     * Maps each callback to a name and a numeric code. DirectCallbackProxy, JsonCallbackProxy and
     * UnityCallbackProxy send only the code, so renumbering an entry changes what the game side
     * receives.
     */
    protected enum ActionListener {
        onDiscoveryStart("OnDiscoveryStart", 101),
        onDiscoveryError("OnDiscoveryError", 102),
        onSelfDeviceInfo("OnSelfDeviceInfo", 103),
        onDiscoveryComplete("OnDiscoveryComplete", 104),
        onPeersAvailable("OnPeersAvailable", 105),

        onConnectionStart("OnConnectionStart", 201),
        onConnectionError("OnConnectionError", 202),
        onConnectionSuccess("OnConnectionSuccess", 203),
        onNoticePeerDeviceVersionInfo("OnNoticePeerDeviceVersionInfo", 204),
        onNoticeServerCfgInfo("OnNoticeServerCfgInfo", 205),

        onTransferStart("OnTransferStart", 301),
        onTransferProgressInfo("OnTransferProgressInfo", 302),
        onTransferError("OnTransferError", 303),
        onTransferComplete("OnTransferComplete", 304),
        onTransferFileComplete("OnTransferFileComplete", 305),

        onMessageReceive("OnMessageReceive", 401),
        onMessageResponse("OnMessageResponse", 402);

        public final String actionName;
        public final int code;

        private ActionListener(String actionName, int code) {
            this.actionName = actionName;
            this.code = code;
        }

        public int getActionCode() {
            return this.code;
        }

        public String getActionName() {
            return this.actionName;
        }
    }
}
