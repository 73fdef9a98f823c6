/*
 * Runs one log upload off the main thread. The constructor runs on the calling thread and
 * snapshots the game id, device id and current IP. doInBackground builds and executes a
 * LogUploadReq from them, and onPostExecute logs the resulting code and message on the main
 * thread.
 */
package com.tencent.igame.priority.sdk.common.report.request;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class LogUploadTask extends AsyncTask<Void, Void, TaskResult> {
    private WeakReference<Context> contextRef;
    private String gameId;
    /**
     * Holds the id from DeviceIdentity.getDeviceId; it is passed as the sid argument that
     * LogUploadReq sends as "deviceid".
     */
    private String sessionId;
    private String uid;
    private int userType;
    private String ip;
    private JSONArray logs;
    private boolean clearAfterUpload;

    public LogUploadTask(final Context context, final String uid, final int userType, JSONArray logs, boolean clearAfterUpload) {
        // The weak reference lets the context be collected while the task waits in the executor
        // queue; uploadInBackground checks for that case.
        this.contextRef = new WeakReference(context);
        this.gameId = String.valueOf(SdkSettings.getGameId());
        this.sessionId = DeviceIdentity.getDeviceId();
        this.uid = uid;
        this.userType = userType;
        this.ip = WifiUtils.getIpAddress(context);
        this.logs = logs;
        this.clearAfterUpload = clearAfterUpload;
    }

    protected TaskResult uploadInBackground(final Void... params) {
        PrivilegeLog.logDebug("正在上报的日志...");
        Context context = this.contextRef.get();
        // If the context was collected before the task ran, no request is made and code 48 is
        // returned instead.
        if (context != null) {
            return (new LogUploadReq(context, this.gameId, this.sessionId, this.uid, this.userType, this.ip, this.logs)).execute();
        } else {
            TaskResult taskResult = new TaskResult();
            taskResult.setResult(48);
            return taskResult;
        }
    }

    protected void onResult(final TaskResult result) {
        super.onPostExecute(result);
        PrivilegeLog.logDebug("Upload Log Task Result: Code = " + result.getResult() + " ; Message = " + result.getErrorMsg());
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return this.uploadInBackground(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        this.onResult(result);
    }
}
