/*
 * Facade that a native or Unity game calls to request a token through one of two handler kinds and
 * to receive the results. Construction stores the application context and game id, sets up
 * preference storage, checks four permissions in turn, picks the handler and starts reporting.
 * Results reach the game in two ways: through IGamePriorityListener, and as JSON via
 * UnityPlayer.UnitySendMessage when both gameObjectName and methodName are set. setListener and
 * setProgressListener attach holder and forwarder objects to the handler, and askPriority proceeds
 * only with a context plus either a listener or both Unity names.
 */
package com.tencent.igame.priority.sdk;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.box.BoxPriorityHandler;
import com.tencent.igame.priority.sdk.common.SdkBase;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.logging.PrefixedLog;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.DeviceUtils;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.user.UserInfo;
import com.tencent.igame.priority.sdk.wifi.WifiSdk;
import com.tencent.igame.priority.sdk.wifi.module.WifiTaskLauncher;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK提供的接口门面
 * 
 *
 */
public class IGamePriority {
    
    // 事件监听器
    private IGamePriorityListener listener;

    // 能力请求器
    private SdkBase priorityHandler = null;

    // SDK依赖的Context
    private Context context;

    // 进度监听器
    PriorityProgressListener progressListener;
    
    // unity3d的游戏物体对象名称
    String gameObjectName;
    
    // unity3d接收响应的方法
    String methodName;

    /**
     * 初始化方法
     */
    public IGamePriority(Context context, int gameId) {
        // The free Wi-Fi type selects the WifiSdk handler.
        this(context, gameId, IGamePriorityType.TYPE_FREE_WIFI);
    }

    /**
     * 初始化方法
     */
    public IGamePriority(Context context, int gameId, int priorityType) {
        PrivilegeLog.logInfo("Init IGamePriority: appId is " + gameId + ", type is " + priorityType);
        // Returning early leaves context and priorityHandler null, so askPriority later fails
        // validation with 48.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        SdkSettings.setGameId(gameId);

        // 初始化存储
        PrefsStore.init(this.context);
        // The store name starts as "temp"; clearData switches it to "priority".
        PrefsStore.setStoreName("temp");

        WifiUtils.clearCache();

        // The checks stop at the first missing permission, so each construction marks and reports
        // at most one of the four.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            DeviceUtils.markPermissionNotified(context, Manifest.permission.ACCESS_NETWORK_STATE);
            notifyProgress(IGamePriorityRetFlag.describeErrorCode(IGamePriorityRetFlag.Flag_SDK_Error_Permission_Access_Network_State_Error));
        } else if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            DeviceUtils.markPermissionNotified(context, Manifest.permission.ACCESS_WIFI_STATE);
            notifyProgress(IGamePriorityRetFlag.describeErrorCode(IGamePriorityRetFlag.Flag_SDK_Error_Permission_Access_Wifi_State_Error));
        } else if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            DeviceUtils.markPermissionNotified(context, Manifest.permission.ACCESS_FINE_LOCATION);
            notifyProgress(IGamePriorityRetFlag.describeErrorCode(IGamePriorityRetFlag.Flag_SDK_Error_Permission_Access_Fine_Location_Error));
        } else if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            DeviceUtils.markPermissionNotified(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            notifyProgress(IGamePriorityRetFlag.describeErrorCode(IGamePriorityRetFlag.Flag_SDK_Error_Permission_Access_Coarse_Location_Error));
        }

        // The box type uses the box handler, any other value WifiSdk; both report through a result
        // forwarder.
        if (priorityType == IGamePriorityType.TYPE_VAS_BOX) {
            priorityHandler = new BoxPriorityHandler(this.context);
            priorityHandler.setListener(new PriorityResultForwarder(this));
        } else {
            priorityHandler = new WifiSdk(this.context);
            priorityHandler.setListener(new PriorityResultForwarder(this));
        }

        // Runs for both handler kinds, after the handler and its result forwarder are in place.
        ReportLogger.getInstance().init(this.context);
    }

    /**
     * Returns 0 when ready. It returns 48 when there is no context, and 49 when there is no
     * listener and either Unity name is empty; for example a null listener with gameObjectName
     * "Main" and methodName "" gives 49. Any non-zero code is also logged.
     */
    private int validateState() {
        int errCode = 0;
        if (context == null) {
            // Context为空
            errCode = 48;
        } else if (listener == null && (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(methodName))) {
            // 事件监听器或者unity3d游戏物体对象以及响应方法没有设置
            errCode = 49;
        }

        if (errCode != 0) {
            notifyError(errCode);
            return errCode;
        }
        return errCode;
    }

    private void notifyError(int errCode) {
        PrefixedLog.logError(IGamePriorityRetFlag.describeErrorCode(errCode));
    }

    final void sendUnityMessage(int cmd, String data) {
        PrivilegeLog.logInfo("Use UnitySendMessage callback:" + gameObjectName +
                "(" + methodName + "), cmd is " + cmd + ", data is " + data);
        // Without both Unity names the message is dropped silently after the log line.
        if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(methodName)) {
            return;
        }
        // Wraps cmd and data as {"cmd":…,"data":…}; from notifyAskResult the data is itself a JSON
        // string, so it arrives nested as a string.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            object.put("data", data);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, object.toString());
        PrivilegeLog.logInfo("Use UnitySendMessage callback end");
    }

    /*******************供接入方直接调用的接口*********************/
    /**
     * 游戏通知回调方法
     * 用于通知游戏，SDK的运行结果
     *
     * @param errCode
     * @param errMsg
     * @param token
     * @param expire
     * @param authUrl
     */
    protected void notifyAskResult(int errCode, String errMsg, String token, int expire, String authUrl) {
        // An empty message is filled from the error code, which is how askPriority's failure path
        // gets readable text.
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = IGamePriorityRetFlag.describeErrorCode(errCode);
        }

        // The token is masked as "***" in the log; an empty token logs as an empty string.
        PrivilegeLog.logInfo("Ask Notify Result: errCode is " + errCode + ", errMsg is " + errMsg
                + ", token is " + (TextUtils.isEmpty(token) ? "" : "***") + ", expireTime is " + expire
                + ", authUrl is " + authUrl);
        if (listener != null) {
            // On success, null or empty token and authUrl reach the listener as ""; any non-zero
            // code goes to onFailed instead.
            if (errCode == 0) {
                listener.onGetToken(DeviceIdentity.getDeviceId(),
                        TextUtils.isEmpty(token) ? "" : token, expire,
                        TextUtils.isEmpty(authUrl) ? "" : authUrl);
            } else {
                // 请求出错调用失败回调
                listener.onFailed(errCode, errMsg);
            }
        }
        // Unity delivery does not depend on the listener, so when both are set the game is
        // notified twice.
        if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(methodName)) {
            return;
        }
        // Unlike the log, this JSON carries the unmasked token, along with the device id, and is
        // sent as cmd 1.
        JSONObject object = new JSONObject();
        try {
            object.put("errCode", errCode);
            object.put("errMsg", errMsg);
            object.put("token", token);
            object.put("expire", expire);
            object.put("deviceId", DeviceIdentity.getDeviceId());
            object.put("authUrl", authUrl);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        sendUnityMessage(1, object.toString());
    }

    protected void notifyProgress(String process) {
        // Without a progress listener, progress text is discarded.
        if (progressListener != null) {
            progressListener.onProgress(process);
        }
    }

    /**
     * 申请能力
     *
     * @param saveToken
     */
    public void askPriority(String saveToken) {
        PrivilegeLog.logInfo("Ask Priority: info is " + saveToken);
        // On failure the empty message makes notifyAskResult fill in the description; with code 49
        // neither a listener nor the Unity names exist, so the result only reaches the logs.
        int errCode = validateState();
        if (errCode == 0) {
            notifyProgress("SDK正在请求Token...");
            if (priorityHandler != null) {
                priorityHandler.onMessage(saveToken);
            } else {
                notifyProgress("不支持的特权校验类型");
            }
        } else {
            notifyAskResult(errCode, "", "", 0, "");
        }
    }

    /**
     * 向服务器请求解锁异常账号
     */
    public void askUnlockSuspectedAccount() {
        // Only WifiSdk offers checkUnlock; the box handler just gets a progress message.
        if (priorityHandler instanceof WifiSdk) {
            ((WifiSdk) priorityHandler).checkUnlock();
        } else {
            notifyProgress("此种特权方式无需解锁异常账号");
        }
    }

    public void clearData() {
        // Switches storage to the "priority" store before restarting the handler through start.
        PrefsStore.setStoreName("priority");
        if (priorityHandler != null) {
            priorityHandler.start();
        }
    }

    /**
     * 日志功能，记录接入方提供的日志信息
     *
     * @param info
     */
    public void logAppInfo(String info) {
        PrivilegeLog.logInfo("Log App Info: message is " + info);
        SdkSettings.log(info);
    }

    /**
     * 网络状态变化通知接口
     */
    public void notifyNetworkChange() {
        PrivilegeLog.logInfo("Notify Network Change");
        // The handler's init is rerun on each network change; nothing happens if construction
        // returned early.
        if (priorityHandler != null) {
            priorityHandler.init();
        }
    }

    /**
     * 获取SDK版本号
     */
    public static String getSDKEdition() {
        return SdkSettings.getVersion();
    }

    /**
     * 游戏需要上报给SDK的事件
     *
     * @param event 事件
     * @param data  事件附加参数
     */
    public void reportEvent(String event, String data) {
        PrivilegeLog.logInfo("Report Event: eventId is " + event + ", eventValue is " + data);
        // Passes the stored context, which is null when the constructor got a null context.
        SdkSettings.reportLogin(context, event, data);
    }

    /**
     * 网络请求获取配置信息
     */
    public void requestConfig(String country, String province, String city, String code, int checkTime, IGameConfigListener listener) {
        if (listener == null) {
            // A missing listener is replaced by a ConfigInfoJsonListener bound to this facade.
            listener = new ConfigInfoJsonListener(this);
        }
        // openId, source type and app name come from the UserInfo singleton, so values given to
        // setUserInfo before this call are used.
        WifiTaskLauncher.startWifiTask(context, UserInfo.getInstance().getOpenId(), UserInfo.getInstance().getSourceType(),
                UserInfo.getInstance().getAppName(), country, province, city, code, checkTime, listener);
    }

    /**
     * 设置debug模式
     *
     * @param debug
     */
    public void setDebuggable(boolean debug) {
        PrivilegeLog.logInfo("Set Debuggable: debuggable is " + debug);
        SdkSettings.setDebug(debug);
    }

    /**
     * 游戏注册事件监听器，便于游戏接收SDK的运行结果
     *
     * @param listener
     */
    public void setListener(IGamePriorityListener listener) {
        // A null listener is ignored and the previous one kept; each accepted call attaches a new
        // PriorityCallbackHolder to the handler.
        if (listener != null) {
            this.listener = listener;
            if (priorityHandler != null) {
                priorityHandler.setConfig(new PriorityCallbackHolder(IGamePriority.this));
            }
        }
    }

    /**
     * unity3d游戏物体对象以及响应方法
     *
     * @param loadGameObject unity中接收sdk消息的游戏物体名字
     * @param methodName     游戏物体中用于接收sdk消息的方法
     */
    public void setLoadGameObject(String loadGameObject, String methodName) {
        PrivilegeLog.logInfo("Set Load GameObject: loadGameObject is " + loadGameObject + ", methodName is " + methodName);
        // No checks here: an empty or null value in either name turns off Unity delivery.
        this.gameObjectName = loadGameObject;
        this.methodName = methodName;
    }

    /**
     * 游戏注册特权检查进度监听器
     *
     * @param progressListener
     */
    public void setProgressListener(PriorityProgressListener progressListener) {
        // Like setListener, a null value keeps the old listener, and the handler gets a new
        // progress forwarder on each accepted call.
        if (progressListener != null) {
            this.progressListener = progressListener;
            if (priorityHandler != null) {
                priorityHandler.setCallback(new PriorityProgressForwarder(IGamePriority.this));
            }
        }
    }

    /**
     * 游戏设置用户信息
     *
     * @param loginAppId loginAppId
     * @param openId     玩家的openId
     * @param sourceType 用户类型
     * @param token      游戏账号的token
     * @param appName    分区信息
     */
    public void setUserInfo(String loginAppId, String openId, int sourceType, String token, String appName) {
        // The token is masked in the log as "***".
        PrivilegeLog.logInfoWithTag("Set User Info: loginAppId is " + loginAppId + ", userId is " + openId + ", type is " + sourceType,
                ", token is " + (TextUtils.isEmpty(token) ? "" : "***") + ", partition is " + appName
        );
        // ReportLogger receives only the openId and source type, while UserInfo keeps all five
        // values.
        ReportLogger.getInstance().setUserInfo(openId, sourceType);
        UserInfo.getInstance().setUserInfo(loginAppId, openId, sourceType, token, appName);
    }

    /**
     * 游戏设置用户信息
     *
     * @param openId     玩家的openId
     * @param sourceType 用户类型
     * @param token      游戏账号的token
     * @param appName    分区信息
     */
    public void setUserInfo(String openId, int sourceType, String token, String appName) {
        // Delegates with an empty loginAppId.
        setUserInfo("", openId, sourceType, token, appName);
    }

    /**
     * 设置用户的位置
     *
     * @param latitude  用户的纬度
     * @param longitude 用户的经度
     */
    public void setUserLocation(double latitude, double longitude) {
        PrivilegeLog.logInfo("Set User Location: lat is " + latitude + ", lng is " + longitude);
        // Stored in the shared UserInfo singleton, so it applies to all later requests.
        UserInfo.getInstance().updateLocation(latitude, longitude);
    }

    /**
     * 是否使用测试服务器
     *
     * @param isTest 是否使用
     */
    public void useTestServer(boolean isTest) {
        PrivilegeLog.logInfo("Set Use Test Server: isUseTest is " + isTest);
        // A global setting in SdkSettings, not per instance.
        SdkSettings.setTestMode(isTest);
    }
}
