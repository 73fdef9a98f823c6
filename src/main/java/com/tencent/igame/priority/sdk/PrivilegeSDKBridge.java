/*
 * Entry point for the privilege SDK on the Java side. Most public methods wrap their arguments in
 * a Runnable and post it to the main looper. The task classes shown then read the static priority
 * field and log "Privilege SDK Not Init" while it is null. init stores the application context and
 * posts InitPriorityTask, which creates that instance. Main-looper posts run in the order they
 * were made, so calling init first from one thread ensures that the later tasks find the instance.
 * getSDKEdition and logInfo run directly on the caller's thread.
 */
package com.tencent.igame.priority.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

/**
 * 游戏特权SDK的Android接入桥，所有接口都会切换到主线程执行。
 * <p>
 * 游戏接入方法：
 * 在游戏的启动入口（Activity.onCreate，或者BroadcastReceiver.onReceive）中，
 * 调用init方法初始化特权SDK，之后调用askpriority请求特权。
 * </p>
 */
public class PrivilegeSDKBridge {
    /**
     * Set on the main thread by InitPriorityTask and read there by the posted tasks. It stays null
     * until that task has run, and each init call replaces it.
     */
    static IGamePriority priority;
    /**
     * Holds the application context rather than the caller's context, so a passed Activity is not
     * kept alive by this static field.
     */
    static Context appContext;

    /**
     * 获取当前SDK版本信息的函数。这是一个同步接口。
     * @return SDK版本信息
     */
    public static String getSDKEdition() {
        // Runs on the caller's thread; nothing is posted to the main looper.
        return IGamePriority.getSDKEdition();
    }

    /**
     * 记录当前App信息
     * @param appInfo app信息
     */
    public static void logAppInfo(String appInfo) {
        new Handler(Looper.getMainLooper()).post(new LogAppInfoTask(appInfo));
    }

    /**
     * 初始化Sdk接口，subPriority取0。
     *
     * @param context  Android应用的Context
     * @param gameId 填写要开通的业务的id。
     */
    public static void init(Context context, int gameId) {
        // Delegates with subPriority 0, so both overloads share the same posting path.
        init(context, gameId, 0);
    }

    /**
     * 初始化Sdk接口，在主线程创建 {@link IGamePriority} 实例。context为空时只打印日志。
     * @param subPriority 子业务id
     */
    public static void init(Context context, int gameId, int subPriority) {
        if (context != null) {
            // The context is stored before the post. The main looper's message queue hands it
            // over, so InitPriorityTask sees this value when it runs.
            appContext = context.getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            // Creation is deferred, so priority may still be null right after init returns. Calls
            // made afterwards are queued behind this task.
            handler.post(new InitPriorityTask(gameId, subPriority));
        } else {
            // With a null context nothing is posted. If priority was never set, later tasks keep
            // logging the not-initialised message.
            logInfo("Privilege SDK Init Context Is Null");
        }
    }

    /**
     * 设置用户的地理位置
     */
    public static void setUserLocation(double latitude, double longitude) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BridgeSetUserLocation(latitude, longitude));
    }

    /**
     * 设置是否使用测试服务器
     * @param useTestServer true为使用测试服务器，false为使用正式环境的服务器
     */
    public static void useTestServer(boolean useTestServer) {
        new Handler(Looper.getMainLooper()).post(new UseTestServerTask(useTestServer));
    }


    /**
     * 请求特权，等同于 askPriority("")
     */
    public static void askPriority() {
        // Passes an empty string, not null, as the debug info.
        askPriority("");
    }


    /**
     * 请求特权
     *
     * @param debugInfo 附带的备注信息
     */
    public static void askPriority(String debugInfo) {
        new Handler(Looper.getMainLooper()).post(new BridgeAskPriority(debugInfo));
    }

    /**
     * 请求解封可疑账号
     */
    public static void askUnlockSuspectedAccount() {
        new Handler(Looper.getMainLooper()).post(new BridgeAskUnlockSuspectedAccount());
    }


    /**
     * 上报事件
     */
    public static void reportEvent(String event, String note){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ReportEventTask(event, note));
    }

    /**
     * 通知SDK网络状态已变化
     */
    public static void notifyNetworkChange() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NotifyNetworkChangeTask());
    }

    /**
     * 清除SDK的本地数据
     */
    public static void clearData() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ClearDataTask());
    }


    /**
     * 设置是否开启调试模式
     * @param debuggable true为开启，false为关闭
     */
    public static void setDebuggable(boolean debuggable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SetDebuggableTask(debuggable));
    }

    /**
     * 设置特权请求结果的监听
     *
     * @param callback 监听结果所使用的回调接口
     */
    public static void setListener(IGamePriorityListener callback) {
        new Handler(Looper.getMainLooper()).post(new BridgeSetListener(callback));
    }

    /**
     * 设置Unity场景下接收回调的GameObject及其方法名
     */
    public static void setLoadGameObject(String loadGameObject, String loadGameObjectMethod) {
        new Handler(Looper.getMainLooper()).post(new BridgeSetLoadGameObject(loadGameObject, loadGameObjectMethod));
    }


    /**
     * 设置进度信息的监听
     *
     * @param callback 监听进度所使用的回调接口
     */
    public static void setProgressListener(PriorityProgressListener callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BridgeSetProgressListener(callback));
    }
    
    
    /** 
    * 设置用户信息
    * @param userId  用户标识
    */
    public static void setUserInfo(String userId, String userName, int type, String channel, String extra) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BridgeSetUserInfo(userId,userName, type, channel, extra));
    }


    /**
     * 请求配置信息
     *
     * @param requestFlag    请求标记，用来区分返回结果属于哪个请求
     */
    public static void requestConfig(String country, String province, String city, String code, int requestFlag) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BridgeRequestConfig(country, province, city, code, requestFlag));
    }
    
        
    /**
     * 打印Log的接口
     * @param msg 输出的信息
     */
    public static void logInfo(String msg) {
        // Logs immediately on the caller's thread. The posted tasks use it to report calls that
        // were made before init.
        PrivilegeLog.logInfo(msg);
    }
}
