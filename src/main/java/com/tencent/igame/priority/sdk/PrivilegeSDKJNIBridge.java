/*
 * Bridge for native callers, with its own static priority and context, separate from
 * PrivilegeSDKBridge. Calls are posted as Jni Runnables to the main looper and run in the order
 * they were posted. The Jni tasks shown read PrivilegeSDKJNIBridge.priority and log "Privilege SDK
 * Not Init" while it is null. Results return through the native methods at the end:
 * JniPriorityListener calls onGetToken or onFailed, JniConfigListener calls onGetConfigInfo, and
 * JniProgressListener calls onProgress.
 */
package com.tencent.igame.priority.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

/**
 * 游戏特权SDK的JNI接入桥，结果通过native回调返回，所有接口都会切换到主线程执行。
 * <p>
 *
 * 游戏接入方法：
 * 在游戏的启动入口（Activity.onCreate，或者BroadcastReceiver.onReceive）中，
 * 调用init方法初始化特权SDK，之后调用askpriority请求特权。
 *
 */
public class PrivilegeSDKJNIBridge {
    /**
     * Read by the Jni tasks on the main thread. It is separate from PrivilegeSDKBridge.priority,
     * so init on the other bridge does not make these tasks act.
     */
    static IGamePriority priority;
    /**
     * Holds the application context from init, so the main-thread creation task does not keep the
     * caller's context.
     */
    static Context appContext;

    /**
     * 获取当前SDK版本信息的函数。这是一个同步接口。
     * @return SDK版本信息
     */
    public static String getSDKEdition() {
        return IGamePriority.getSDKEdition();
    }

    /**
     * 记录当前App信息
     * @param appInfo app信息
     */
    public static void logAppInfo(String appInfo) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniLogAppInfo(appInfo));
    }

    /**
     * 初始化Sdk接口，subPriority取0。
     *
     * @param appContext Android应用的Context
     * @param gameId 填写要开通的业务的id。
     */
    public static void init(Context appContext, int gameId){
        // Delegates with subPriority 0.
        init(appContext, gameId, 0);
    }

    /**
     * 初始化Sdk接口，在主线程创建实例。appContext为空时只打印日志。
     * @param subPriority 子业务id
     */
    public static void init(Context appContext, int gameId, int subPriority) {
        if (appContext != null) {
            // The parameter shadows the static field, so the class qualifier is required; without
            // it, the assignment would only change the parameter.
            PrivilegeSDKJNIBridge.appContext = appContext.getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new JniCreatePriority(gameId, subPriority));
        } else {
            // With a null context nothing is posted, so priority keeps its previous value.
            logInfo("Privilege SDK Init Context Is Null");
        }
    }

    /**
     * 设置用户的地理位置
     *
     * @param latitude  纬度 north方向为正值,south方向为负值
     * @param longitude 经度 east方向为正值,west方向为负值
     */
    public static void setUserLocation(double latitude, double longitude) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniSetUserLocation(latitude, longitude));
    }

    /***
     *设置是否使用测试服务器
     *@param useTestServer true为使用测试服务器，false为使用正式环境的服务器

     */
    public static void useTestServer(boolean useTestServer) {
        new Handler(Looper.getMainLooper()).post(new JniUseTestServer(useTestServer));
    }

    /**
     * 请求特权，等同于 askPriority("")
     */
    public static void askPriority(){
        // Passes an empty string, not null, as the debug info.
        askPriority("");
    }

    /**
     * 请求特权，结果通过 onGetToken / onFailed 回调返回
     * @param debugInfo 附带的备注信息
     */
    public static void askPriority(String debugInfo){
        // Each call installs a new JniPriorityListener before making the request, so every result
        // goes to the native callbacks.
        new Handler(Looper.getMainLooper()).post(new JniAskPriorityTask(debugInfo));
    }

    /**
     * 请求解封可疑账号
     */
    public static void askUnlockSuspectedAccount() {
        new Handler(Looper.getMainLooper()).post(new JniAskUnlockSuspectedAccountTask());
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String event, String note) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniReportEventTask(event, note));
    }

    /**
     * 通知SDK网络状态已变化
     */
    public static void notifyNetworkChange(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniNotifyNetworkChange());
    }

    /**
     * 清除SDK的本地数据
     */
    public static void clearData() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniClearDataTask());
    }

    /**
     * 请求配置信息，结果通过 onGetConfigInfo 回调返回
     *
     * @param requestFlag 请求标记，用来区分返回结果属于哪个请求
     */
    public static void requestConfig(String country, String province, String city, String code, int requestFlag) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniRequestConfigTask(country, province, city, code, requestFlag));
    }

    /**
     * 设置是否开启调试模式，开启时进度信息通过 onProgress 回调返回
     * @param debuggable true为开启，false为关闭
     */
    public static void setDebuggable(boolean debuggable) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Turning debug on also attaches a JniProgressListener; turning it off does not remove
        // one.
        handler.post(new JniSetDebuggableTask(debuggable));
    }

    /** 
    * 设置用户信息，userId取空字符串
     */
    public static void setUserInfo(String userName, int type, String channel, String extra) {
        // Forwards an empty userId, not null, to the five-argument overload.
        String userId = "";
        setUserInfo(userId, userName, type, channel, extra);
    }
    
    /** 
    * 设置用户信息
     */
    public static void setUserInfo(String userId, String userName, int type, String channel, String extra) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new JniSetUserInfo(userId, userName, type, channel, extra));
    }

    // 由本地代码实现的回调
    public static native void onGetToken(String deviceId, String token, int expire, String authUrl);
    /**
     * These callbacks, like onGetToken above, must be supplied by a loaded native library. Calling
     * one without it throws UnsatisfiedLinkError.
     */
    public static native void onGetConfigInfo(int errCode, String errMsg, boolean isShow, boolean isShowRedDot, String extra);
    /**
     * Receives the error code and message forwarded by JniPriorityListener.onFailed.
     */
    public static native void onFailed(int code, String msg);
    /**
     * Receives debug progress text only after setDebuggable(true) has attached the progress
     * listener.
     */
    public static native void onProgress(String progress);

    public static void logInfo(String msg) {
        // Logs immediately on the caller's thread.
        PrivilegeLog.logInfo(msg);
    }
}
