/*
 * Runs one event report off the main thread and logs the outcome afterwards. The constructor
 * captures the game id, device id and local IP right away; doInBackground then builds and executes
 * a GameStatReportRequest, and onPostExecute logs success or the failure code. The raw AsyncTask
 * callbacks only cast their arguments and delegate to typed helpers. The Context is held weakly,
 * and if it has been collected before the background step runs, the result is code 48.
 */
package com.tencent.igame.priority.sdk.common.stat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.lang.ref.WeakReference;

/**
 * 日志上报执行类
 */
public class GameStatReportTask extends AsyncTask
{
    /**
     * A weak reference keeps a pending report from holding the Context alive.
     */
    private WeakReference<Context> contextRef;
    
    private int appId;

    /**
     * Holds the device id and is sent as the "deviceid" field.
     */
    private String sessionId;

    private String uid;

    private int utype;

    private String token;

    private String ip;

    private String eventId;

    private String eventValue;
    
    public GameStatReportTask(Context context, String uid, int utype, String token, String eventId, String eventValue)
    {
        super();
        this.contextRef = new WeakReference<Context>(context);
        this.appId = SdkSettings.getGameId();
        // This can be empty if the device identity is not yet initialized; the background step
        // retries once.
        this.sessionId = DeviceIdentity.getDeviceId();
        this.uid = uid;
        this.utype = utype;
        this.token = token;
        // The IP is read on the constructing thread, not at send time.
        this.ip = WifiUtils.getIpAddress(context);
        this.eventId = eventId;
        this.eventValue = eventValue;
    }

    protected TaskResult reportInBackground(Void... params)
    {
    	PrivilegeLog.logDebug("正在上报游戏统计事件...");
        TaskResult result = null;
        Context context = contextRef.get();
        if (context != null)
        {
            // The device id is re-read once after initialization; if it is still empty, the report
            // is sent anyway.
            if (TextUtils.isEmpty(sessionId))
            {
            	//尝试重新获取一次
            	DeviceIdentity.ensureInitialized(context);
            	sessionId = DeviceIdentity.getDeviceId();
            }
            GameStatReportRequest request = new GameStatReportRequest(context, appId,
            		sessionId, uid, utype, token, ip, eventId, eventValue);
            result = request.execute();
        }
        else
        {
            result = new TaskResult();
            // Code 48 marks a report that was skipped because the Context was gone.
            result.setResult(48);
        }
        return result;
    }

    protected void logResult(TaskResult result)
    {
        // This calls the base AsyncTask hook directly, because calling this class's onPostExecute
        // would loop back here.
        super.onPostExecute(result);
        
        String msg;
        // Code 0 means success; any other code is logged, for example 34 as "请求失败(#34)".
        if (0 == result.getResult())
        {
        	msg = "成功";
        }
        else
        {
        	msg = "请求失败(#" + result.getResult() + ")"; 
        }
        PrivilegeLog.logDebug("上报游戏统计事件" + msg);
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        // GameStatReporter passes a Void[0], so the cast holds for that caller.
        return reportInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        logResult((TaskResult) result);
    }
}
