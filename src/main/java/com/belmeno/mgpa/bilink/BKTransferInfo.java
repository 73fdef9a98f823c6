/*
 * Carries one snapshot of a file-transfer job's state for callbacks. The static factories fill the
 * constructor with a fixed transferStatus per event kind, and all but the progress factory read
 * the current stage from the BiLinkCore singleton. toJson turns the snapshot into a JSON string of
 * scalar fields only, while toString gives a log form that also shows the tag. Fields are public
 * and mutable, so a receiver can change a snapshot after it is built.
 */
package com.belmeno.mgpa.bilink;

import com.belmeno.mgpa.bilink.base.BiLinkCore;
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BKTransferInfo {

    /**
     * Serialized by ordinal in toJson, so reordering the BiLinkStage constants changes the number
     * consumers receive.
     */
    public BiLinkStage stage;

    public String jobId;

    public long totalTransferSize;

    public long totalFileSize;

    public int transferStatus;

    public int errorCode;

    public String errorMsg;

    public long speed;

    /**
     * Null in start and progress snapshots; filled for error, cancel and verifying-end ones.
     */
    public ArrayList<BiLinkTransferFileInfo> success;

    public ArrayList<BiLinkTransferFileInfo> fails;

    /**
     * Never set by the constructors or factories; it appears in toString but not in toJson.
     */
    public String tag = "";

    public BKTransferInfo() {
    }

    /**
     * Status 1 with zero sizes and no file lists; the stage is whatever BiLinkCore reports at call
     * time.
     */
    public static BKTransferInfo createTransferStartInfo(String jobIndex) {
        return new BKTransferInfo(BiLinkCore.getInstance().getStage(), jobIndex, 0, 0, 1, 0, "", null, null);
    }

    /**
     * Shares status 1 with the start snapshot but pins the stage to TRANSFERING instead of asking
     * BiLinkCore.
     */
    public static BKTransferInfo createProgressInfo(String jobIndex, long recivedFileSize, long totalFileSize) {
        return new BKTransferInfo(BiLinkStage.TRANSFERING, jobIndex, recivedFileSize, totalFileSize, 1, 0, "", null, null);
    }

    /**
     * Status 2. Sizes come from fileJobStatus, and the success and fail map values are copied into
     * fresh lists, so later changes to those maps do not reach this snapshot. fileJobStatus is
     * dereferenced and must not be null.
     */
    public static BKTransferInfo createTransferErrorInfo(String jobIndex, int errorCode, String errorMsg, FileTransferJobStatus fileJobStatus) {
        return new BKTransferInfo(BiLinkCore.getInstance().getStage(), jobIndex, fileJobStatus.totalTransferSize, fileJobStatus.totalFileSize, 2, errorCode, errorMsg, new ArrayList<>(fileJobStatus.successFileList.values()), new ArrayList<>(fileJobStatus.failFileList.values()));
    }

    /**
     * Status 6; the lists are stored as passed, not copied. The parameter order puts errorCode and
     * errorMsg before jobIndex, unlike the other factories.
     */
    public static BKTransferInfo createTransferCancelInfo(int errorCode, String errorMsg, String jobIndex, long recivedFileSize, long totalFileSize, ArrayList<BiLinkTransferFileInfo> success, ArrayList<BiLinkTransferFileInfo> fails) {
        return new BKTransferInfo(BiLinkCore.getInstance().getStage(), jobIndex, recivedFileSize, totalFileSize, 6, errorCode, errorMsg, success, fails);
    }

    /**
     * Status 5 with error code 0 and an empty message; the lists are stored as passed.
     */
    public static BKTransferInfo createVerifyingEndInfo(String jobIndex, long recivedFileSize, long totalFileSize, ArrayList<BiLinkTransferFileInfo> success, ArrayList<BiLinkTransferFileInfo> fails) {
        return new BKTransferInfo(BiLinkCore.getInstance().getStage(), jobIndex, recivedFileSize, totalFileSize, 5, 0, "", success, fails);
    }

    public BKTransferInfo(BiLinkStage stage, String jobId, long totalTransferSize, long totalFileSize, int transferStatus,
                          int errorCode, String errorMsg, ArrayList<BiLinkTransferFileInfo> success,
                          ArrayList<BiLinkTransferFileInfo> fails) {
        this.stage = stage;
        this.jobId = jobId;
        this.totalTransferSize = totalTransferSize;
        this.totalFileSize = totalFileSize;
        this.transferStatus = transferStatus;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.success = success;
        this.fails = fails;
    }

    /**
     * Writes jobId under the key "jobIndex" and leaves out speed, tag and both file lists, so
     * readers of the JSON never see per-file results. A JSONException is rethrown unchecked
     * instead of returning partial JSON.
     */
    public String toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("stage", stage.ordinal());
            object.put("jobIndex", jobId);
            object.put("totalTransferSize", totalTransferSize);
            object.put("totalFileSize", totalFileSize);
            object.put("transferStatus", transferStatus);
            object.put("errorCode", errorCode);
            object.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return object.toString();
    }

    @Override
    public String toString() {
        return "BKTransferInfo{" +
                "stage=" + stage +
                ", jobIndex='" + jobId + '\'' +
                ", totalTransferSize=" + totalTransferSize +
                ", totalFileSize=" + totalFileSize +
                ", transferStatus=" + transferStatus +
                ", errorCode=" + errorCode +
                ", tag=" + tag +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }


}
