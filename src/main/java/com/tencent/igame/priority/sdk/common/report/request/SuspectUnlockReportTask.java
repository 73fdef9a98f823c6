/*
 * Runs one suspect-unlock report off the main thread. The constructor records the game id from
 * SdkSettings along with the caller's fields. doInBackground builds and executes a
 * SuspectUnlockReportReq while the context is still reachable, and onPostExecute logs the code and
 * message.
 */
package com.tencent.igame.priority.sdk.common.report.request;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.lang.ref.WeakReference;

public class SuspectUnlockReportTask extends AsyncTask<Void, Void, TaskResult> {
    private WeakReference<Context> contextRef;
    /**
     * These fields are protected, so subclasses and classes in this package can change them before
     * doInBackground reads them.
     */
    protected int gameId;
    protected String mercId;
    protected String objectId;
    protected String objectName;
    protected String reserved1;
    protected int objectResult;

    public SuspectUnlockReportTask(final Context context, final String mercId, final String objectId, final String objectName, final String reserved1, final int objectResult) {
        this.contextRef = new WeakReference(context);
        this.gameId = SdkSettings.getGameId();
        this.mercId = mercId;
        this.objectId = objectId;
        this.objectName = objectName;
        this.reserved1 = reserved1;
        this.objectResult = objectResult;
    }

    protected TaskResult report(final Void... params) {
        PrivilegeLog.logDebug("正在上报请求解锁可疑账号结果的日志...");
        Context context = this.contextRef.get();
        // With a collected context the request is skipped and code 48 is returned, the same code
        // LogUploadTask uses.
        if (context != null) {
            return (new SuspectUnlockReportReq(context, this.gameId, this.mercId, this.objectId, this.objectName, this.reserved1, this.objectResult)).execute();
        } else {
            TaskResult taskResult = new TaskResult();
            taskResult.setResult(48);
            return taskResult;
        }
    }

    protected void onResult(final TaskResult result) {
        // onResult runs on the main thread because onPostExecute calls it. It calls AsyncTask's
        // own onPostExecute before logging.
        super.onPostExecute(result);
        PrivilegeLog.logDebug("Suspect Unlock Report Result: Code = " + result.getResult() + " ; Message = " + result.getErrorMsg());
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return this.report(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        this.onResult(result);
    }
}
