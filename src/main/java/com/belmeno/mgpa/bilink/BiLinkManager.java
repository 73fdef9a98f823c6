/*
 * Acts as the SDK's public entry point: it checks the current stage and its inputs, then passes
 * work to the connect manager, the transfer job manager and the game manager singleton. `init`
 * builds both managers, opens the database, registers the event handlers and publishes an init
 * event. `release` undoes this at once, except for the manager release and executor shutdown,
 * which it defers by the exit wait time. `release` records when it ran, and a later `init` sleeps
 * until that deferred work has passed. Discovery and connection failures go out as events on the
 * bus; transfer and message calls return error codes instead.
 */
package com.belmeno.mgpa.bilink;

import android.text.TextUtils;
import android.util.Base64;

import com.belmeno.mgpa.bilink.base.AppContextProvider;
import com.belmeno.mgpa.bilink.base.BiLinkCore;
import com.belmeno.mgpa.bilink.base.BiLinkConfig;
import com.belmeno.mgpa.bilink.base.BiLinkDatabase;
import com.belmeno.mgpa.bilink.base.BiLinkExecutors;
import com.belmeno.mgpa.bilink.base.BiLinkReporter;
import com.belmeno.mgpa.bilink.base.BiLinkTransferJsonUtil;
import com.belmeno.mgpa.bilink.base.TransferJobManager;
import com.belmeno.mgpa.bilink.base.ConnectFailEvent;
import com.belmeno.mgpa.bilink.base.DeviceManager;
import com.belmeno.mgpa.bilink.base.DisconnectEvent;
import com.belmeno.mgpa.bilink.base.EventBus;
import com.belmeno.mgpa.bilink.base.FileHelper;
import com.belmeno.mgpa.bilink.base.ForegroundTracker;
import com.belmeno.mgpa.bilink.base.InitEventSource;
import com.belmeno.mgpa.bilink.base.InitInfoJsonUtil;
import com.belmeno.mgpa.bilink.base.PeerDeviceVersionInfoHelper;
import com.belmeno.mgpa.bilink.base.PermissionChecker;
import com.belmeno.mgpa.bilink.base.ScopedCoroutineExceptionHandler;
import com.belmeno.mgpa.bilink.base.StopDiscoveryEvent;
import com.belmeno.mgpa.bilink.base.ThreadExceptionHandler;
import com.belmeno.mgpa.bilink.base.TransferEventHandler;
import com.belmeno.mgpa.bilink.connect.ConnectManager;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.game.CallbackType;
import com.belmeno.mgpa.bilink.proxy.DirectCallbackProxy;
import com.belmeno.mgpa.bilink.proxy.JsonCallbackProxy;
import com.belmeno.mgpa.bilink.proxy.UnityCallbackProxy;
import com.belmeno.mgpa.turborx.thread.ExceptionMode;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BiLinkManager {

    private static final String TAG = "BiLinkServiceManager";

    /**
     * Created by `init` and set to null only by the deferred task that `release` schedules, so it
     * stays non-null for the whole exit wait after `release` returns.
     */
    private TransferJobManager mTransferManager;

    /**
     * Same lifetime as the transfer manager; `driveLinkService` is the one caller that checks it
     * for null, while the others rely on the stage check instead.
     */
    private ConnectManager mConnectManager;

    /**
     * Static time of the last `release`, or -1 when no release is pending. With -1, `now - (-1)`
     * is larger than any wait time, so `init`'s computed wait is negative and it does not block.
     */
    private volatile static long sExitTimePoint = -1L;

    /**
     * Guards against a second `init` and against `release` without `init`; both methods are
     * synchronized, so the two never interleave on one instance.
     */
    private volatile boolean hasInit = false;

    //-------------------------------------------- BiLink 初始化&释放 ----------------------------------------------------

    private boolean checkInitParams(BiLinkInitInfo info) {
        // Both failures make `init` return -5; the nickname limit counts UTF-16 chars, so 8 is the
        // largest accepted length.
        if (info == null) {
            BiLinkLog.error(TAG, "[checkInitParams]: BiLinkInitInfo is null.");
            return false;
        }
        if (info.nickName.length() > 8) {
            BiLinkLog.error(TAG, "[checkInitParams]: nickName length too large.");
            return false;
        }
        return true;
    }

    /**
     * 初始化，推荐直接调用
     *
     * @param initInfo 初始化参数(必填)
     * @return -1:已经初始化 -4:模块未开启 -5:参数不合法 -6:Context获取失败 0:成功
     */
    public synchronized int init(BiLinkInitInfo initInfo) {
        // The start time is passed to every `reportInit` call below, so each report, successful or
        // failed, covers the time since entry, including any exit wait.
        long beginTime = System.currentTimeMillis();
        if (AppContextProvider.getAppContext() == null) {
            BiLinkLog.error(TAG, "[init]: App Context get fail!");
            BiLinkReporter.INSTANCE.reportInit(false, -6, "", beginTime);
            return -6;
        }
        ForegroundTracker.getInstance(AppContextProvider.getAppContext());
        // 上次释放尚未完成时，等待释放结束
        long timeForRelease = System.currentTimeMillis() - sExitTimePoint;
        long timeForExit = BiLinkConfig.getExitWaitTime() - timeForRelease;
        if (timeForExit > 0 && timeForExit <= BiLinkConfig.getExitWaitTime()) {
            BiLinkLog.debugf(TAG, "[init]: Bilink wait exiting for %d", timeForExit);
            // 阻塞一段时间
            try {
                // The extra 100 ms lets the deferred release task, scheduled for exactly the exit
                // wait time, run before new managers are built. The sleep holds this object's
                // monitor, so `release` also waits; an interrupt only ends the wait early and
                // `init` goes on.
                Thread.sleep(timeForExit + 100);
            } catch (InterruptedException e) {
                BiLinkLog.logException(TAG, e);
            }
        }

        if (!checkInitParams(initInfo)) {
            BiLinkLog.error(TAG, "[init]: BiLinkInitInfo is invalid");
            BiLinkReporter.INSTANCE.reportInit(false, -5, "", beginTime);
            return -5;
        }
        // Debug logging is switched on if the log file exists or the caller asked for it;
        // otherwise its current setting is left unchanged.
        AppContextProvider.loadAppInfo();
        if (FileHelper.exists(AppContextProvider.getLogFilePath())) {
            //设置打印日志开启状态
            AppContextProvider.setDebugLogEnabled(true);
        }else if(initInfo.enableDebugLog){
            AppContextProvider.setDebugLogEnabled(true);
        }

        //初始化模块是否开启
        BiLinkConfig.loadCloudConfig();
        if (!BiLinkConfig.isBiLinkEnabled()) {
            BiLinkLog.error(TAG, "[init]: BiLink Module is disabled.");
            BiLinkReporter.INSTANCE.reportInit(false, -4, "", beginTime);
            return -4;
        }

        // THROW mode is used when the caller enables debug logging or the config does not mute
        // exceptions; only a muted config supplies its own mode. These modes are applied even on
        // the path that later returns -1.
        if (initInfo.enableDebugLog) {
            ThreadExceptionHandler.Companion.setExceptionMode(ExceptionMode.THROW);
            ScopedCoroutineExceptionHandler.Companion.setExceptionMode(ExceptionMode.THROW);
        } else {
            //判断是否加载异常日志开关
            if (!BiLinkConfig.isMuteException()) {
                ThreadExceptionHandler.Companion.setExceptionMode(ExceptionMode.THROW);
                ScopedCoroutineExceptionHandler.Companion.setExceptionMode(ExceptionMode.THROW);
            } else {
                ThreadExceptionHandler.Companion.setExceptionMode(BiLinkConfig.getExceptionMode());
                ScopedCoroutineExceptionHandler.Companion.setExceptionMode(BiLinkConfig.getExceptionMode());
            }
        }

        if (hasInit) {
            BiLinkLog.info(TAG, "[init]: BiLink Module has already inited.");
            BiLinkReporter.INSTANCE.reportInit(false, -1, "", beginTime);
            return -1;
        }
        // Set before any manager is created, so if a later step throws, later `init` calls return
        // -1 and `release` runs its teardown.
        hasInit = true;
        BiLinkLog.info(TAG, "[init]: BiLink Module start to init! version: "
                + BuildConfig.VERSION_NAME + "_" + BuildConfig.BUILD_TIME +
                ", initInfo: " + InitInfoJsonUtil.toJson(initInfo));
        //初始化管理者
        mTransferManager = new TransferJobManager();
        mConnectManager = new ConnectManager();
        // The game manager receives the transfer manager before transfer threads start. The
        // connect manager is started last, with the same transfer manager.
        BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
        //初始化资源
        gameManager.init(initInfo, mTransferManager);
        mTransferManager.startTransferThreads();
        mConnectManager.start(mTransferManager);

        //初始化数据库
        BiLinkDatabase.INSTANCE.initDb();

        //初始化监听
        // The stage takes each event before the game hears of it, so a game that acts on a callback
        // finds the stage that the event has set.
        EventBus.getInstance().register(0, BiLinkCore.getInstance());
        EventBus.getInstance().register(1, gameManager);
        // These two handlers are registered without a priority, unlike the stage and the game
        // manager above.
        EventBus.getInstance().register(new TransferEventHandler(mTransferManager));
        EventBus.getInstance().register(BiLinkDatabase.INSTANCE);
        // Published only after all four handlers are registered, so each of them receives the init
        // event.
        EventBus.getInstance().publish(new InitEventSource());

        //启动上报
        BiLinkReporter.INSTANCE.refreshSessionId();
        BiLinkReporter.INSTANCE.reportInit(true, 0, "", beginTime);
        BiLinkDatabase.INSTANCE.clearHistoryAsync();

        // Cleared only on success, so any failed attempt keeps the release time and a retry still
        // waits out the remaining exit time.
        sExitTimePoint = -1L;
        return 0;
    }

    /**
     * 通过json参数初始化
     *
     * @param initJson 初始化参数
     * @return -3:参数解析失败，其余同init(BiLinkInitInfo)
     */
    public int init(final String initJson) {
        // Only a parse failure is reported here, as -3; every other code comes from the object
        // overload.
        BiLinkInitInfo initInfo = InitInfoJsonUtil.parseInitInfo(initJson);
        if (initInfo == null) {
            BiLinkLog.error(TAG, "[init]: init param parse error! info: " + initJson);
            return -3;
        }
        return init(initInfo);
    }

    /**
     * 注册回调对象
     *
     * @param type 回调类型，对应CallbackType的序号
     */
    public void registerCallback(int type) {
        // Each recognised type builds one proxy and installs it as all four listeners, replacing
        // any earlier ones. Types are compared by `CallbackType` ordinal, and any other value only
        // logs and leaves the listeners unchanged.
        if (type == CallbackType.UNITY.ordinal()) {
            BiLinkLog.info(TAG, "register callback for Unity!");
            UnityCallbackProxy proxy = new UnityCallbackProxy(CallbackType.UNITY);
            BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
            gameManager.setDiscoverListener(proxy);
            gameManager.setConnectListener(proxy);
            gameManager.setTransferListener(proxy);
            gameManager.setMessageListener(proxy);
        } else if (type == CallbackType.CPP.ordinal()) {
            BiLinkLog.info(TAG, "register callback for Native!");
            JsonCallbackProxy proxy = new JsonCallbackProxy(CallbackType.CPP);
            BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
            gameManager.setDiscoverListener(proxy);
            gameManager.setConnectListener(proxy);
            gameManager.setTransferListener(proxy);
            gameManager.setMessageListener(proxy);
        } else if (type == CallbackType.CPPV2.ordinal()) {
            BiLinkLog.info(TAG, "register callback V2 for Native!");
            DirectCallbackProxy proxy = new DirectCallbackProxy(CallbackType.CPPV2);
            BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
            gameManager.setDiscoverListener(proxy);
            gameManager.setConnectListener(proxy);
            gameManager.setTransferListener(proxy);
            gameManager.setMessageListener(proxy);
        } else {
            BiLinkLog.info(TAG, "register callback for Android!");
        }
    }

    /**
     * 释放模块资源
     */
    public synchronized void release() {
        // Without a prior `init` this only logs, so calling `release` twice is harmless.
        if (hasInit) {
            // Uses declaration order: NOP, INITED, CHECK_PERMISSION and DISCOVERING are below
            // CONNECTING and report the found-device count with code 2. Stages from CONNECTING on
            // report nothing here.
            if (BiLinkCore.getInstance().getStage().ordinal() < BiLinkStage.CONNECTING.ordinal()) {
                BiLinkReporter.INSTANCE.reportDisconnect(2, String.valueOf(DeviceManager.INSTANCE.getFoundDeviceCount()));
            }
            DeviceManager.INSTANCE.reset();
            // Transfers are only paused now; the transfer manager is released later by the
            // scheduled task.
            mTransferManager.pauseTransfer();

            // Records the release time that the next `init` uses to compute its wait.
            sExitTimePoint = System.currentTimeMillis();
            // After the exit wait this releases both managers, nulls the fields and shuts down the
            // executors, including the scheduler that runs this task. An `init` in the meantime
            // sleeps past this point before making new managers.
            BiLinkExecutors.getInstance()
                    .getScheduler().schedule(new Runnable() {
                        @Override
                        public void run() {
                            mTransferManager.release();
                            mConnectManager.release();
                            mConnectManager = null;
                            mTransferManager = null;
                            BiLinkExecutors.getInstance().shutdownExecutors();
                        }
            }, BiLinkConfig.getExitWaitTime(), TimeUnit.MILLISECONDS);
            BiLinkGameManager.INSTANCE.release();
            BiLinkCore.getInstance().reset();

            // Every handler, including those registered in `init`, is dropped, so events published
            // after this reach no one until the next `init`.
            EventBus.getInstance().unregisterAll();
            BiLinkDatabase.INSTANCE.closeDb();
            // Also drops the values that `BiLinkReportHelper.markEvent` stored.
            BiLinkReporter.INSTANCE.getCommonParams().clear();
            BiLinkLog.info(TAG, "[init]: BiLink Module release!");
            // Cleared last, after all teardown calls have returned.
            hasInit = false;
        }else {
            BiLinkLog.info(TAG, "[init]: BiLink Module is not init, ignore release!");
        }
    }

    //-------------------------------------------- Discover ----------------------------------------------------

    /**
     * 设置发现回调
     *
     * @param discoverActionListener 回调
     */
    public void setDiscoverActionListener(DiscoverActionListener discoverActionListener) {
        BiLinkGameManager.INSTANCE.setDiscoverListener(discoverActionListener);
    }

    /**
     * 执行发现
     * 回调:
     * 1.正常返回:DiscoverActionListener#onDiscoveryStart
     * 2.错误返回:DiscoverActionListener#onDiscoveryError
     * 3.发现结束回调:DiscoverActionListener#onDiscoveryComplete
     */
    public void startDiscover() {
        // Uses discovery type 0.
        startDiscover(0);
    }

    /**
     * 执行发现
     * 回调:
     * 1.正常返回:DiscoverActionListener#onDiscoveryStart
     * 2.错误返回:DiscoverActionListener#onDiscoveryError
     * 3.发现结束回调:DiscoverActionListener#onDiscoveryComplete
     *
     * @param type 发现类型
     */
    public void startDiscover(int type) {
        // Discovery errors are never returned; each check below publishes a `StopDiscoveryEvent`
        // and stops at the first failure.
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.NOP) {
            EventBus.getInstance().publish(new StopDiscoveryEvent(false,
                    -10004, "SDK do not init!"));
            BiLinkLog.error(TAG, "[startDiscover]: BiLink Module is not inited.");
            return;
        }
        BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
        // Modes 1, 2 and 8 count as Bluetooth modes. Mode 4 joins them only for the WiFi
        // permission check.
        boolean hasBluetoothMode = false;
        if (gameManager.isModeEnabled(1) ||
                gameManager.isModeEnabled(2) ||
                gameManager.isModeEnabled(8)) {
            hasBluetoothMode = true;
        }

        //检测蓝牙模式,以及是否真的开启了蓝牙
        if (hasBluetoothMode &&  !PermissionChecker.isBluetoothEnabled()) {
            EventBus.getInstance().publish(new StopDiscoveryEvent(false,
                    BiLinkErrorCode.ERR_BT_DISABLE, "Bluetooth is closed."));
            BiLinkLog.error(TAG, "[startDiscover]: Bluetooth is not enabled.");
            return;
        }

        //发现前检测权限
        if (hasBluetoothMode &&
                !PermissionChecker.checkBlePermissionsForTarget()) {
            EventBus.getInstance().publish(new StopDiscoveryEvent(false,
                    BiLinkErrorCode.ERR_PERMISSION_MISS, "Bluetooth permission is missing."));
            BiLinkLog.error(TAG, "[startDiscover]: Bluetooth permission is not granted.");
            return;
        }
        if (gameManager.isModeEnabled(1) ||
                gameManager.isModeEnabled(2) ||
                gameManager.isModeEnabled(4) ||
                gameManager.isModeEnabled(8)) {
            //检测wifi权限
            if (!PermissionChecker.checkWifiPermissionsForTarget()) {
                EventBus.getInstance().publish(new StopDiscoveryEvent(false,
                        BiLinkErrorCode.ERR_PERMISSION_MISS, "WiFi permission is missing."));
                return;
            }
        }

        //检测是否开启了wifi
        if (!PermissionChecker.isWifiEnabled()) {
            EventBus.getInstance().publish(new StopDiscoveryEvent(false,
                    BiLinkErrorCode.ERR_WIFI_DISABLE, "WiFi is closed."));
            BiLinkLog.error(TAG, "[startDiscover]: Wifi is not enabled.");
            return;
        }

        mConnectManager.startDiscover(type);
    }

    /**
     * 取消发现
     */
    public void cancelDiscover() {
        // Only the uninitialised stage is rejected; in any other stage the cancel goes to the
        // connect manager.
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.NOP) {
            BiLinkLog.error(TAG, "[cancelConnect]: BiLink do not init successfully!");
            return;
        }
        mConnectManager.cancelDiscover();
    }

    /**
     * 设置前后台状态，仅在发现阶段生效
     *
     * @param isForeground 是否在前台
     */
    public void setForeground(boolean isForeground) {
        // Has an effect only while discovering; in any other stage the call does nothing and is
        // not remembered.
        if (BiLinkCore.getInstance().getStage().ordinal() == BiLinkStage.DISCOVERING.ordinal()) {
            mConnectManager.setRequestsEnabled(isForeground);
        }
    }

    //-------------------------------------------- Connect ----------------------------------------------------

    /**
     * 设置连接回调
     *
     * @param connectActionListener 回调
     */
    public void setConnectActionListener(ConnectActionListener connectActionListener) {
        BiLinkGameManager.INSTANCE.setConnectListener(connectActionListener);
    }

    /**
     * 执行连接操作
     * 回调:
     * 1.正常返回:ConnectActionListener#onConnectionStart
     * 2.错误返回:ConnectActionListener#onConnectionError
     * 3.连接成功回调:ConnectActionListener#onConnectionSuccess
     *
     * @param device 序列化后的要进行连接的设备
     */
    public void startConnect(String device) {
        // A null parse result is handled by the null-device branch of the object overload.
        startConnect(InitInfoJsonUtil.parseDevice(device));
    }

    /**
     * 执行连接操作
     * 回调:
     * 1.正常返回:ConnectActionListener#onConnectionStart
     * 2.错误返回:ConnectActionListener#onConnectionError
     * 3.连接成功回调:ConnectActionListener#onConnectionSuccess
     *
     * @param device 要进行连接的设备
     */
    public void startConnect(BiLinkDevice device) {
        // The stage is read once, and every check below uses that same value.
        BiLinkStage stage = BiLinkCore.getInstance().getStage();
        // Only CONNECTED is ignored silently. TRANSFERING, END and the other stages fall through
        // to the failure event below.
        if (stage == BiLinkStage.CONNECTED) {
            BiLinkLog.infof(TAG, "[startConnect]: already connected, ignore");
            return;
        }
        if (device == null) {
            // Reported as a disconnect event carrying a null device, not as a connect failure.
            EventBus.getInstance().publish(new DisconnectEvent(device,
                    BiLinkErrorCode.ERR_CONNECT_DEVICE_IS_NULL, "device is null!"));
            return;
        }
        BiLinkDevice deviceDeepCopy = device.deepCopy();
        // Connecting is allowed only from INITED or DISCOVERING. For example, a call during
        // CONNECTING publishes a `ConnectFailEvent` with -10004 and reports a failed start.
        if (stage == BiLinkStage.INITED || stage == BiLinkStage.DISCOVERING) {
            // Marks the start time before the connect call, so the reporter's connection timing
            // includes the whole connect.
            BiLinkReporter.INSTANCE.markStartTime();
            mConnectManager.connect(deviceDeepCopy);
        } else {
            EventBus.getInstance().publish(new ConnectFailEvent(deviceDeepCopy,
                    -10004,
                    "Cannot connect in current stage:" + stage));
            BiLinkReporter.INSTANCE.reportStartConnect(0,
                    -10004, "");
        }
    }

    /**
     * 取消连接
     */
    public void cancelConnect() {
        BiLinkLog.debug(TAG, "[cancelConnect]: ");
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.NOP) {
            BiLinkLog.error(TAG, "[cancelConnect]: BiLink do not init successfully!");
            return;
        }
        mConnectManager.cancelConnect();
    }

    //-------------------------------------------- Transfer ----------------------------------------------------

    /**
     * 设置文件传输回调
     *
     * @param transferListener 回调
     */
    public void setTransferActionListener(TransferActionListener transferListener) {
        BiLinkGameManager.INSTANCE.setTransferListener(transferListener);
    }

    /**
     * 发起发送
     *
     * @param transferJob 传输job,序列化后的BiLinkTransferJob对象
     * @return ErrorCode错误码:
     * 0: 发送成功
     * -10004: 未连接
     * -303: 参数为空或解析失败
     * -304: 参数中应用列表为空
     * -305: 参数没填写jobid
     * -306: 参数中应用列表为空
     */
    public int startTransfer(String transferJob) {
        // Every stage from CONNECTED on passes, including TRANSFERING and END; earlier stages get
        // -10004.
        if (BiLinkCore.getInstance().getStage().ordinal() < BiLinkStage.CONNECTED.ordinal()) {
            return -10004;
        }

        if (transferJob == null) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_NULL_PARSE_FAILED;
        }
        BiLinkTransferJob job = BiLinkTransferJsonUtil.parseJob(transferJob);
        if (job == null) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_NULL_PARSE_FAILED;
        }

        return startTransfer(job);
    }

    /**
     * 发起发送
     *
     * @param transferJob 传输job
     * @return ErrorCode错误码:
     * 0: 发送成功
     * -303: 参数为空
     * -304: 参数中应用列表为空
     * -305: 参数没填写jobid
     * -306: 参数中应用列表为空
     */
    public int startTransfer(BiLinkTransferJob transferJob) {
        // The object overload does not check the stage itself. It only returns -10004 when the
        // transfer manager is gone.
        if (transferJob == null) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_NULL_PARSE_FAILED;
        }

        if (TextUtils.isEmpty(transferJob.jobId)) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_DATA_PARSE_JOBID_FAILED;
        }
        ArrayList<BiLinkTransferFileInfo> fileList = transferJob.transferFileList;
        // A null list and an empty list give different codes.
        if (fileList == null) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_FILE_LIST_NULL_PARSE_FAILED;
        } else if (fileList.isEmpty()) {
            return BiLinkErrorCode.ERR_TRANSFER_JOB_DATA_PARSE_FILELIST_EMPTY;
        }

        // Copied into a local so the null check and the submit use the same reference, even if the
        // deferred release task nulls the field in between.
        TransferJobManager transferManager = mTransferManager;
        if (transferManager == null) {
            return -10004;
        }
        return transferManager.submitTransferJob(transferJob);
    }

    /**
     * 取消文件传输最新的任务
     */
    public void cancelTransfer() {
        // Only the TRANSFERING stage is accepted; any other stage logs and returns.
        if (BiLinkCore.getInstance().getStage() != BiLinkStage.TRANSFERING) {
            BiLinkLog.error(TAG, "[cancelTransfer]: BiLink is not in transfer!");
            return;
        }
        mTransferManager.cancelTransfer();
    }

    /**
     * 获取指定任务的当前传输速度
     *
     * @param jobId 任务id
     * @return 传输速度(KB)，未初始化时返回0
     */
    public int getCurrentTransferSpeed(String jobId) {
        int currentSpeed = 0;
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.NOP) {
            BiLinkLog.error(TAG, "[getTransferSpeed]: BiLink do not init successfully!");
            return currentSpeed;
        }
        // The result is the manager's file size for the job divided by 1024 and truncated. For
        // example, 5000 gives 4, and the int cast wraps above `Integer.MAX_VALUE` KB.
        return (int) (mTransferManager.getFileSize(jobId) / 1024);
    }

    /**
     * 获取当前的传输速度
     *
     * @return 传输速度(KB)
     */
    public int getCurrentTransferSpeed() {
        // Passes an empty job id to the keyed overload.
        return getCurrentTransferSpeed("");
    }

    /**
     * 停止传输
     */
    public void cancelTransfer(String jobid) {
        // Passes an empty business tag.
        cancelTransfer(jobid, "");
    }

    /**
     * 停止传输
     * @param jobid 任务id
     * @param bizName 业务标签
     */
    public void cancelTransfer(String jobid, String bizName) {
        if (BiLinkCore.getInstance().getStage() != BiLinkStage.TRANSFERING) {
            BiLinkLog.error(TAG, "[cancelTransfer]: BiLink is not in transfer!");
            return;
        }
        mTransferManager.cancelTransferWithTag(jobid, bizName);
    }

    /**
     * 取消全部传输任务
     */
    public void cancelAllTransferJob(String bizName){
        // Cancels with an empty job id and only the business tag; it is subject to the same
        // TRANSFERING check.
        cancelTransfer("", bizName);
    }



    //-------------------------------------------- Message ----------------------------------------------------

    /**
     * 设置消息回调
     *
     * @param messageActionListener 回调
     */
    public void setMessageActionListener(MessageActionListener messageActionListener) {
        BiLinkGameManager.INSTANCE.setMessageListener(messageActionListener);
    }

    /**
     * 发送消息
     * @param request 消息请求
     * @return 错误码
     */
    public int startTransferMessage(BiLinkMessageRequest request) {
        // Checks run in order: connected, own content feature on, peer info present, peer content
        // feature on, then the type within the peer's `contentSupport`. For example, a
        // `contentSupport` of 0 rejects `contentType` 1.
        int state = BiLinkCore.getInstance().getStage().ordinal();
        if (state < BiLinkStage.CONNECTED.ordinal()) {
            BiLinkLog.error(TAG, "[startTransferMessage]: BiLink no connect!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_NOT_CONNECT;
        }
        if (!PeerDeviceVersionInfoHelper.getCachedVersionInfo(false).isEnableContentFun()) {
            BiLinkLog.error(TAG, "[startTransferMessage]: self BiLink disable content!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_SELF_DISABLE;
        }
        DeviceManager deviceManager = DeviceManager.INSTANCE;
        if (deviceManager.getPeerDeviceInfo() == null) {
            BiLinkLog.error(TAG, "[startTransferMessage]: other BiLink version info empty!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_OTHER_VERSION_INFO_EMPTY;
        }
        if (!deviceManager.getPeerDeviceInfo().isEnableContentFun()) {
            BiLinkLog.error(TAG, "[startTransferMessage]: other BiLink disable content!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_OTHER_DISABLE;
        }
        if (deviceManager.getPeerDeviceInfo().contentSupport < request.contentType) {
            BiLinkLog.error(TAG, "[startTransferMessage]: other BiLink no support this type!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_OTHER_NO_SUPPORT_TYPE;
        }
        mTransferManager.sendMessageRequest(request);
        // Zero means the request was handed to the transfer manager, not that the peer received
        // it.
        return 0;
    }

    /**
     * 发送消息
     * @param contentId 消息id
     * @param contentType 消息类型
     * @param contentBytes 消息内容
     * @return 错误码
     */
    public int startTransferMessage(int contentId, int contentType, byte[] contentBytes) {
        // 1.检查内容是不是为空
        if (contentBytes == null || contentBytes.length == 0) {
            BiLinkLog.error(TAG, "[startTransferMessage]: BiLink no support send empty content!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_EMPTY;
        }
        // 2.检查内容是不是超过512KB
        if ((float) contentBytes.length / 1024 > 512) {
            BiLinkLog.error(TAG, "[startTransferMessage]: BiLink no support send over 512kb content!");
            return BiLinkErrorCode.ERR_TRANSFER_CONTENT_SIZE_OVER;
        }
        // The constructor sets `contentLength` from the array length.
        BiLinkMessageRequest request = new BiLinkMessageRequest(contentId, contentType, contentBytes);
        return startTransferMessage(request);
    }

    /**
     * 发送消息
     * @param contentId 消息id
     * @param contentType 消息类型(0:text; 其他:base64)
     * @param content 消息内容
     * @return 错误码
     */
    public int startTransferMessage(int contentId, int contentType, String content) {
        // Type 0 sends the string's bytes in the platform default charset. Any other type is
        // Base64-decoded and sent as type 1; for example, type 2 is also sent as 1.
        if (contentType == 0) {
            return startTransferMessage(contentId, 0, content.getBytes());
        }

        return startTransferMessage(contentId, 1, Base64.decode(content, Base64.NO_WRAP));
    }

    //-------------------------------------------- info  ----------------------------------------------------

    /**
     * 获取SDK版本
     *
     * @return sdk版本
     */
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 获取内部状态，目前支持lifecycle(前台为"1"，否则为"0")
     *
     * @param key key
     * @return 相关key对应的状态信息
     */
    public String getInternalStatus(String key) {
        // Only the "lifecycle" key is known; any other key gives an empty string.
        if ("lifecycle".equals(key)) {
            boolean isForeground = ForegroundTracker.getInstance(AppContextProvider.getAppContext()).isForeground();
            return isForeground ? "1" : "0";
        }
        return "";
    }
    //-------------------------------------------- debug ----------------------------------------------------

    /**
     * 开启Debug日志
     */
    public void enableDebugLog(boolean isAll) {
        // Turns on verbose and file logging whether or not `init` has run; `isAll` is not read.
        BiLinkLog.setVerbose(true);
        AppContextProvider.prepareLogFile();
        AppContextProvider.enableFileLogging();
        BiLinkLog.debugf("found log file. print log to file!");
    }

    //-------------------------------------------- cloud ----------------------------------------------------

    /**
     * 驱动连接服务
     */
    public void driveLinkService() {
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.NOP) {
            BiLinkLog.error(TAG, "[driveLinkService]: BiLink do not init successfully!");
            return;
        }

        // Discover requests are reset only in stages up to CONNECTING. The current state is
        // reported in every stage except NOP.
        int state = BiLinkCore.getInstance().getStage().ordinal();
        if (state <= BiLinkStage.CONNECTING.ordinal()) {
            if (mConnectManager != null) {
                mConnectManager.resetDiscoverRequests();
            }
        }
        //通知外部当前模块的状态
        BiLinkGameManager.INSTANCE.notifyCurrentState();
    }
}
