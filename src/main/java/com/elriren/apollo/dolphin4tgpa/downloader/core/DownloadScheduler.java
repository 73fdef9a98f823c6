/*
 * Runs download scheduling on its own HandlerThread. Public entry points, runner callbacks and
 * network-switch events all go through runInLooper, so the pending queue and the running-runner
 * list are changed from the looper thread. A task either starts at once through startRightNow,
 * which creates or reuses a runner and appends it to the running list, or waits in the pending
 * queue, which is sorted by the comparator after each load and rebuild. scheduleNextDownloadTask
 * starts tasks from the head of the queue while slots allow, and only non-HIGH runners count
 * against the configured maximum. Runner callbacks destroy the finished runner and refill slots,
 * and network changes pause, rebuild or restore the queue from the database's resumable tasks.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadErrorDetail;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadPriority;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.IRunnerWatcherForTest;
import com.elriren.apollo.dolphin4tgpa.downloader.PauseReason;
import com.elriren.apollo.dolphin4tgpa.downloader.config.IDownloadConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.db.IDownloadDBStore;
import com.elriren.apollo.dolphin4tgpa.downloader.network.IDownloadNetworkPolicy;
import com.elriren.apollo.dolphin4tgpa.downloader.network.NetworkType;
import com.elriren.apollo.dolphin4tgpa.downloader.utils.DLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class DownloadScheduler extends HandlerThread
        implements IDownloadScheduler, IDownloadRunner.Callback, IDownloadNetworkPolicy.OnNetworkSwitchListener {

    private static final String TAG = "TKD_DOWN::DownScheduler";

    private Handler mHandler;

    private final IDownloadDBStore mDownloadDBStore;

    /** 所有的自动任务等待列表  */
    private final LinkedList<DownloadTask> mPendingTaskList = new LinkedList<>();

    /** 无论自动还是手动，只要开始下载，则存入此列表  */
    private final LinkedList<IDownloadRunner> mDownloadingRunnerList = new LinkedList<>();

    /**
     * Limit on concurrently running non-HIGH tasks. HIGH tasks bypass it and are not counted by
     * isDownloadingListNotFull.
     */
    private final int mMaxDownloadCount;
    private final IDownloadNetworkPolicy mNetworkPolicy;
    private final IDownloadCallbackDispatcher mCallbackDispatcher;
    private final IDownloadConfig mDownloadConfig;

    private final Comparator<DownloadTask> mTaskComparator = new DownloadTaskComparator();

    /**
     * Optional hook told about every runnable passed to runInLooper, whether it then runs inline,
     * is posted or is dropped.
     */
    private IRunnerWatcherForTest mLooperRunnerWatcher;

    DownloadScheduler(IDownloadConfig config, IDownloadDBStore dbStore) {
        super("down_sdl", -1);
        mDownloadConfig = config;
        mDownloadDBStore = dbStore;
        mMaxDownloadCount = config.getMaxDownloadCountSameTime();
        mCallbackDispatcher = config.getCallbackDispatcher();
        mNetworkPolicy = config.getNetworkPolicy();
        mNetworkPolicy.registerOnNetworkSwitchListener(this);

        DLogger.d(TAG, "DownloadScheduler() init");
        // The thread must be started before getLooper is called. mHandler must also be assigned
        // before loadAllNonFinishList, because runInLooper silently drops work while the handler
        // is null.
        start();
        mHandler = new Handler(this.getLooper());
        // The constructor runs on the caller's thread, so this load is posted and runs later on
        // the scheduler looper.
        loadAllNonFinishList();
    }

    private void loadAllNonFinishList() {
        runInLooper(new Runnable() {
            @Override
            public void run() {

                DLogger.d(TAG, "loadAllNonFinishList ...");
                doRealLoad();
            }
        });
    }

    private void doRealLoad() {
        // Under WIFI or QUEEN every resumable task is queued or started. Under MOBILE only
        // ALL_NETWORK tasks are, and the others are marked PAUSE with no callback. Under any other
        // network type, such as NO_NETWORK, the tasks are left untouched and nothing is queued.
        List<DownloadTask> tasks = mDownloadDBStore.queryNeedResumeTaskList();
        DLogger.d(TAG, "loadAllNonFinishList size:[" + (tasks == null ? 0 : tasks.size()) + "]");
        if (tasks != null) {
            NetworkType networkType = mNetworkPolicy.getNetworkType();
            boolean isNetworkUnstable = networkType == NetworkType.MOBILE;
            boolean isNetworkStable = networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN;
            List<DownloadTask> highList = new ArrayList<>();
            for (DownloadTask task : tasks) {
                NetworkPolicy policy = task.getNetworkPolicy();

                if (isNetworkStable) {
                    // 所有的任务都要下载
                    if (task.getPriority() == DownloadPriority.HIGH) {
                        // 高优先级，立即下载
                        highList.add(task);
                    } else {
                        // 普通优先级，按顺序下载
                        mPendingTaskList.add(task);
                    }
                } else if (isNetworkUnstable) {
                    // 只有 Policy match 的任务，才可以自动下载
                    if (policy == NetworkPolicy.ALL_NETWORK) {
                        if (task.getPriority() == DownloadPriority.HIGH) {
                            // 高优先级，立即下载
                            highList.add(task);
                        } else {
                            // 普通优先级，按顺序下载
                            mPendingTaskList.add(task);
                        }
                    } else {
                        // 转换成暂停状态，待人工启动
                        task.setDownloadStatus(DownloadStatus.PAUSE);
                    }
                }
            }
            // Normal tasks are sorted before scheduling, so the earliest-created task of the
            // lowest priority value is tried first.
            Collections.sort(mPendingTaskList, mTaskComparator);
            DLogger.d(TAG, "loadAllNonFinishList [HIGH] = " + highList);
            DLogger.d(TAG, "loadAllNonFinishList [NORMAL] =" + mPendingTaskList);
            // HIGH tasks start before the normal queue is drained. They don't count toward the
            // limit, so starting them never blocks normal tasks.
            if (!highList.isEmpty()) {
                for (DownloadTask task : highList) {
                    startRightNow(task);
                }
            }
            scheduleNextDownloadTask();
        }
    }

    /**
     * Runs the runnable inline when already on the scheduler looper. Otherwise it posts it, so
     * callers from other threads see the work happen asynchronously and in posting order.
     */
    private void runInLooper(Runnable runnable) {
        if (mLooperRunnerWatcher != null) {
            mLooperRunnerWatcher.onRunnerRun(runnable);
        }
        Handler handler = mHandler;
        if (handler != null) {
            Looper targetLooper = handler.getLooper();
            if (targetLooper == Looper.myLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    @Override
    public void startDownloadTask(final DownloadTask task) {
        // The CREATE event is dispatched synchronously on the caller's thread, before any
        // scheduling decision is made on the looper.
        DLogger.d(TAG, "startDownloadTask: " + task);
        // 创建 task 的时候，回调创建事件
        mCallbackDispatcher.dispatchStatusChange(DownloadStatus.CREATE, task);
        runInLooper(new Runnable() {
            @Override
            public void run() {
                // 这里是主动下载，只有网络不可用的时候，才直接置为 PAUSE
                doScheduleTask(task, false);
            }
        });
    }

    /**
     * 添加并调度新的下载任务
     * @param ignoreQueue 是否忽略网络条件，强制调度
     */
    private void doScheduleTask(DownloadTask task, boolean ignoreQueue) {
        // The decision has two steps. The task is first paused if the network forbids it.
        // Otherwise it starts now if it is HIGH or a slot is free, and if neither holds it waits
        // in the queue.
        DownloadPriority priority = task.getPriority();
        // 1是否满足网络条件
        boolean networkAllow = true;
        // 2 检测当前网络情况，网络未就绪
        NetworkType networkType = mNetworkPolicy.getNetworkType();
        // When ignoreQueue is true the network check is skipped entirely, so even under NO_NETWORK
        // the task goes on to the start-or-queue step.
        if (!ignoreQueue) {
            if (networkType == NetworkType.NO_NETWORK
                    || (networkType == NetworkType.MOBILE && (task.getNetworkPolicy() == NetworkPolicy.WIFI
                    || task.getNetworkPolicy() == NetworkPolicy.ONLY_WIFI))) {
                // Both a missing network and a WIFI or ONLY_WIFI policy on MOBILE lead here, and
                // both are recorded with the NO_NETWORK pause reason.
                networkAllow = false;
            }
        }

        if (!networkAllow) {
            task.setPauseReason(PauseReason.NO_NETWORK);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            mCallbackDispatcher.dispatchStatusChange(DownloadStatus.PAUSE, task);
        } else {
            // 3 判断高优先级
            if (priority == DownloadPriority.HIGH || isDownloadingListNotFull()) {
                // 高优先级下载 or 未达到最大下载个数，立即进入 Downloading 状态
                startRightNow(task);
            } else {
                // 扔进待下载列表
                task.setPauseReason(PauseReason.NONE);
                task.setDownloadStatus(DownloadStatus.WAITING);
                mCallbackDispatcher.dispatchStatusChange(DownloadStatus.WAITING, task);

                // The task is appended without re-sorting, so it waits behind every task already
                // queued regardless of its create time.
                addToPendingTaskList(task);
                // 系统主动调度任务
                scheduleNextDownloadTask();
            }
        }
    }

    /**
     * Reuses a runner already attached to the task, otherwise builds one from the task's saved
     * slices. In both cases the runner is appended to the running list and the scheduler registers
     * itself as the callback before start().
     */
    private void startRightNow(DownloadTask task) {
        IDownloadRunner runner = task.getDownloadRunner();
        if (runner == null) {
            List sliceList = mDownloadDBStore.getDownloadSlice(task.getTaskId());
            DLogger.d(TAG, "[START_RIGHT_NOW] called with: "
                    + "task = [" + task + "], sliceList = ["
                    + sliceList + "]");
            try {
                // If construction throws, the exception is only printed. The task is then neither
                // running nor queued, and its status is not changed here.
                runner = new DownloadRunner(task, sliceList,
                        mDownloadConfig, mDownloadDBStore);
                mDownloadingRunnerList.addLast(runner);
                runner.setCallback(this);
                runner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 复用已保存的 runner
            mDownloadingRunnerList.addLast(runner);
            runner.setCallback(this);
            runner.start();
        }
    }

    private void addToPendingTaskList(DownloadTask task) {
        // Removing first keeps the task from appearing twice and moves an existing entry to the
        // tail.
        mPendingTaskList.remove(task);
        mPendingTaskList.addLast(task);
    }

    /**
     * Starts head tasks one at a time until the head is absent or can't start. A HIGH head always
     * starts. Tasks behind a blocked head are not examined, so the queue order fully decides what
     * runs next.
     */
    private void scheduleNextDownloadTask() {
        NetworkType networkType = mNetworkPolicy.getNetworkType();
        DLogger.d(TAG, "scheduleNextDownloadTask: "
                + "network=[" + networkType + "], "
                + "running=[" + mDownloadingRunnerList.size() + "], "
                + "pending=[" + mPendingTaskList.size() + "]");
        // Nothing starts without a network, and the pending queue is left intact for later.
        if (networkType == NetworkType.NO_NETWORK) {
            return;
        }
        while (true) {
            DownloadTask task = mPendingTaskList.peekFirst();
            // For example, with the limit at 2, one running normal task and three queued normal
            // tasks, the first queued task starts. The count then reaches 2, so the loop returns
            // and two tasks stay queued.
            if (task != null && (task.getPriority() == DownloadPriority.HIGH
                    || isDownloadingListNotFull())) {
                // 高优先级任务 or 未达到下载个数限制
                mPendingTaskList.remove(task);
                startRightNow(task);
            } else {
                return;
            }
        }
    }

    /**
     * Counts only running runners whose task is not HIGH. For example, with the limit at 3, two
     * normal runners and one HIGH runner, the count is 2, 2 < 3 holds, and the result is true.
     */
    private boolean isDownloadingListNotFull() {
        // 非高优先级，仅计数 QUEUE 个数
        int queueCount = 0;
        // Iterates over a copy, so the count works on a snapshot of the running list.
        List<IDownloadRunner> copyList = new ArrayList<>(mDownloadingRunnerList);
        for (IDownloadRunner runner : copyList) {
            if (runner != null) {
                DownloadTask task = runner.getDownloadTask();
                if (task != null && task.getPriority() != DownloadPriority.HIGH) {
                    queueCount++;
                }
            }
        }
        return queueCount < mMaxDownloadCount;
    }

    @Override
    public void startDownloadTaskList(List<DownloadTask> taskList) {
        DLogger.d(TAG, "startDownloadTaskList() called with: taskList = [" + taskList + "]");
        // Each task gets its own CREATE dispatch and its own posted scheduling step, in list
        // order.
        for (DownloadTask task : taskList) {
            startDownloadTask(task);
        }
    }

    @Override
    public void pauseDownloadTask(final DownloadTask task, final PauseReason reason) {
        DLogger.d(TAG, "pauseDownloadTask() called with: task = [" + task + "], reason = [" + reason + "]");
        // This status check runs on the caller's thread before posting, so a completed task never
        // reaches the looper.
        if (task.getDownloadStatus() == DownloadStatus.COMPLETE) {
            DLogger.d(TAG, "pauseDownloadTask() [ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }
        runInLooper(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = removeFromRunningList(task);
                task.setPauseReason(reason);
                // No runner means the task was queued or idle. It is dropped from the queue and
                // reported PAUSE right away, since no runner callback will follow.
                if (runner == null) {
                    // 在队列里吧，先把它从pending xxx里面删除,同时变更状态
                    // runner 对 paused 的维护交给自己,不在调度器中维护paused任务队列
                    mPendingTaskList.remove(task);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    mCallbackDispatcher.dispatchStatusChange(DownloadStatus.PAUSE, task);
                } else {
                    // The runner reports its pause through onRunnerPause. Here only the task
                    // status is set, and no PAUSE event is dispatched by the scheduler.
                    runner.pause(reason);
                    // 置为 pause 状态
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                }

                // 调度新任务
                scheduleNextDownloadTask();
            }
        });
    }

    private IDownloadRunner removeFromRunningList(DownloadTask task) {
        Iterator<IDownloadRunner> iterator = mDownloadingRunnerList.iterator();
        while (iterator.hasNext()) {
            IDownloadRunner runner = iterator.next();
            // Matches by task id rather than by runner identity. The matching runner is removed
            // from the list before the caller pauses it, which frees its slot for the
            // scheduleNextDownloadTask call that follows.
            if (runner.getDownloadTask().getTaskId() == task.getTaskId()) {
                iterator.remove();
                return runner;
            }
        }
        return null;
    }

    @Override
    public void resumeDownloadTask(final DownloadTask task, final boolean forceSchedule) {
        DLogger.d(TAG, "resumeDownloadTask() called with: task = [" + task + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                // forceSchedule is passed as ignoreQueue, so a forced resume skips the network
                // check.
                doScheduleTask(task, forceSchedule);
            }
        });
    }

    @Override
    public void removeDownloadTask(final DownloadTask task) {
        DLogger.d(TAG, "removeDownloadTask() called with: task = [" + task + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = removeFromRunningList(task);
                // A running task is deleted only after its runner reports the REMOVE pause, in
                // onRunnerPause. A queued or idle task is deleted immediately.
                if (runner != null) {
                    runner.pause(PauseReason.REMOVE);
                } else {
                    mPendingTaskList.remove(task);
                    // 无须等待，直接删除即可--例如未被runner实现（没有在runner运行队列中）
                    // 等待中的任务一般也不占用句柄，固无需等待
                    doRemoveTask(task);
                }
                scheduleNextDownloadTask();
            }
        });
    }

    private void doRemoveTask(DownloadTask task) {
        // The order is status, callback, database record, then file. Listeners see DELETE before
        // the stored record and file are removed.
        task.setDownloadStatus(DownloadStatus.DELETE);
        mCallbackDispatcher.dispatchStatusChange(DownloadStatus.DELETE, task);
        mDownloadDBStore.removeDownload(task.getTaskId());
        task.removeTaskFile();
    }

    @Override
    public void restartDownloadTask(final DownloadTask task) {
        DLogger.d(TAG, "restartDownloadTask() called with: task = [" + task + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                IDownloadRunner runner = removeFromRunningList(task);
                // As with removal, a running task is restarted only after its runner confirms the
                // RESTART pause. Otherwise it is reset immediately.
                if (runner != null) {
                    runner.pause(PauseReason.RESTART);
                } else {
                    mPendingTaskList.remove(task);
                    doRestartTask(task);
                }
                scheduleNextDownloadTask();
            }
        });
    }

    private void doRestartTask(DownloadTask task) {
        task.setDownloadStatus(DownloadStatus.RESTART);
        mCallbackDispatcher.dispatchStatusChange(DownloadStatus.RESTART, task);
        // Clearing the saved slices and calling resetTask discard prior progress, and the file is
        // removed, so the task downloads from scratch. It then rejoins the queue tail, and the
        // caller's scheduleNextDownloadTask may start it.
        mDownloadDBStore.clearSlice(task.getTaskId());
        task.resetTask();
        // 删除旧文件
        task.removeTaskFile();
        // 重新添加
        addToPendingTaskList(task);
    }

    @Override
    public void runInSchedulerLooper(Runnable runnable) {
        // Exposes the scheduler looper, so callers share the ordering of scheduling work.
        runInLooper(runnable);
    }

    @Override
    public void registerIRunnerWatcherForTest(IRunnerWatcherForTest watcher) {
        mLooperRunnerWatcher = watcher;
    }

    @Override
    public void destroyScheduler() {

    }

    @Override
    public void onRunnerOk(final IDownloadRunner runner, DownloadTask task) {
        DLogger.d(TAG, "onRunnerOk() called task = [" + task + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                // Destroying the runner and dropping it from the running list frees a slot, which
                // the next call may hand to a queued task.
                removeAndDestroyRunner(runner);
                scheduleNextDownloadTask();
            }
        });
    }

    @Override
    public void onRunnerFailed(final IDownloadRunner runner, DownloadTask task, DownloadErrorDetail error) {
        DLogger.d(TAG, "onRunnerFailed() called task = [" + task + "], error = [" + error + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                // A failed task is not re-queued here. Its slot is simply handed to the next
                // queued task.
                removeAndDestroyRunner(runner);
                scheduleNextDownloadTask();
            }
        });
    }

    /**
     * List removal is by object, and nothing happens if the runner was already removed, as
     * removeFromRunningList does for pause, remove and restart.
     */
    private void removeAndDestroyRunner(IDownloadRunner runner) {
        runner.destroy();
        mDownloadingRunnerList.remove(runner);
    }

    @Override
    public void onRunnerPause(final IDownloadRunner runner, final DownloadTask task, final PauseReason reason) {
        DLogger.d(TAG, "onRunnerPause() called task = [" + task + "], reason = [" + reason + "]");
        runInLooper(new Runnable() {
            @Override
            public void run() {
                removeAndDestroyRunner(runner);
                // A NO_NETWORK pause leaves the task paused and skips both the follow-up action
                // and rescheduling.
                if (reason == PauseReason.NO_NETWORK) {
                    // 断网原因导致停止的下载，ui直接改为 PAUSE 状态
                    return;
                }
                // REMOVE and RESTART pauses come from removeDownloadTask and restartDownloadTask,
                // and the deferred delete or reset is completed here. Any other reason only frees
                // the slot.
                if (reason == PauseReason.REMOVE) {
                    doRemoveTask(task);
                } else if (reason == PauseReason.RESTART) {
                    doRestartTask(task);
                }
                scheduleNextDownloadTask();
            }
        });
    }

    private void pauseAllTasksCauseByNoNetwork() {
        DLogger.d(TAG, "pauseAllTasksCauseByNoNetwork() called");
        PauseReason reason = PauseReason.NO_NETWORK;
        // 处理正在下载的任务
        for (IDownloadRunner runner : mDownloadingRunnerList) {
            if (runner != null) {
                runner.pause(reason);
                // 其余状态，交给 runner关闭后自己来解决
            }
        }
        // 处理待下载的任务
        for (DownloadTask task: mPendingTaskList) {
            // Queued tasks get no runner callback, so they are marked and reported PAUSE here
            // before the queue is cleared.
            if (task != null) {
                task.setPauseReason(reason);
                task.setDownloadStatus(DownloadStatus.PAUSE);
                mCallbackDispatcher.dispatchStatusChange(DownloadStatus.PAUSE, task);
            }
        }

        // 清空待下载列表
        mPendingTaskList.clear();
    }

    @Override
    public void onNetworkSwitch(final NetworkType newType) {
        runInLooper(new Runnable() {
            @Override
            public void run() {
                DLogger.d(TAG, "onNetworkSwitch: ["+String.valueOf(newType)+"]");
                if (newType == NetworkType.NO_NETWORK) {
                    // 断网
                    pauseAllTasksCauseByNoNetwork();
                } else if (newType == NetworkType.WIFI || newType == NetworkType.QUEEN) {
                    // 允许 WiFi 下自动下载,则自动恢复下载
                    if (mDownloadConfig.isAutoResumeByWiFi()) {
                        // Rebuilds the queue from the database's resumable tasks. Paused tasks are
                        // restarted automatically only when the config allows auto-resume on WiFi.
                        resumeAllTasksCauseByWifi();
                    }else {
                        DLogger.d(TAG, "onNetworkSwitch(): do not allow auto resume by WiFi.");
                    }
                } else if (newType == NetworkType.MOBILE) {
                    // 移动网络下依据任务队列设置状态
                    pauseTaskListCauseByMobileNetwork();
                }
            }
        });
    }

    private void resumeAllTasksCauseByWifi() {
        // The old queue is discarded. Queued tasks missing from the database's resumable list are
        // not kept.
        mPendingTaskList.clear();
        Map<Object, DownloadTask> downloadingTaskMap = new HashMap<>();
        for (IDownloadRunner runner : mDownloadingRunnerList) {
            if (runner != null) {
                DownloadTask task = runner.getDownloadTask();
                if (task != null) {
                    // Running task ids go into a map, so already-running tasks are filtered out of
                    // the database list. This keeps each task to a single runner.
                    downloadingTaskMap.put(task.getTaskId(), task);
                }
            }
        }
        // Wifi下针对暂停任务均进行开启任务操作
        List<DownloadTask> list = mDownloadDBStore.queryNeedResumeTaskList();
        if (list != null) {
            if (!downloadingTaskMap.isEmpty()) {
                //过滤下载中任务
                Iterator<DownloadTask> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DownloadTask pendingTask = iterator.next();
                    if (pendingTask != null) {
                        if (downloadingTaskMap.containsKey(pendingTask.getTaskId())) {
                            // 正在下载的任务均跳过
                            iterator.remove();
                            DLogger.d(TAG, "resumeAllTasksCauseByWifi() skip task:" + pendingTask);
                        }
                    }
                }
            }
            mPendingTaskList.addAll(list);
        }
        DLogger.d(TAG, "resumeAllTasksCauseByWifi() list:" + list);
        // After sorting, the earliest-created tasks with the lowest priority value are started
        // first.
        Collections.sort(mPendingTaskList, mTaskComparator);
        scheduleNextDownloadTask();
    }

    private void pauseTaskListCauseByMobileNetwork() {
        DLogger.d(TAG, "pauseTaskListCauseByMobileNetwork() called");

        List<DownloadTask> allList = new LinkedList<>();
        List<DownloadTask> wifiList = new LinkedList<>();
        List<DownloadTask> onlyWifiList = new LinkedList<>();
        //首先暂停 mDownloadingRunnerList 中的任务，全网络任务保存到 allList
        Iterator<IDownloadRunner> iterator = mDownloadingRunnerList.iterator();
        while (iterator.hasNext()) {
            IDownloadRunner runner = iterator.next();
            if (runner != null) {
                // Every runner is paused with AUTO_PAUSE and removed from the list at once, so it
                // no longer counts toward the limit. ALL_NETWORK tasks are remembered so they can
                // be queued again.
                runner.pause(PauseReason.AUTO_PAUSE);
                DownloadTask task = runner.getDownloadTask();
                if (task != null) {
                    if (task.getNetworkPolicy() == NetworkPolicy.ALL_NETWORK) {
                        allList.add(task);
                    }
                }
            }
            iterator.remove();
        }
        //待下载列表处理
        for (DownloadTask nor : mPendingTaskList) {
            // Queued tasks that are not ALL_NETWORK get AUTO_PAUSE and a PAUSE event. Their own
            // status field is not set here, and ALL_NETWORK tasks stay queued.
            if (nor.getNetworkPolicy() != NetworkPolicy.ALL_NETWORK) {
                // 排除全网络, 其余状态均为 PAUSING
                nor.setPauseReason(PauseReason.AUTO_PAUSE);
                mCallbackDispatcher.dispatchStatusChange(DownloadStatus.PAUSE, nor);
            } else {
                allList.add(nor);
            }
        }
        List<DownloadTask> list = mDownloadDBStore.queryNeedResumeTaskList();
        if (list != null) {
            for (DownloadTask non : list) {
                NetworkPolicy policy = non.getNetworkPolicy();
                // contains uses the task's equals. An ALL_NETWORK task from the database that is
                // already in allList, equal by that method, is not added twice.
                if ((policy == NetworkPolicy.ALL_NETWORK) && (!allList.contains(non))) {
                    allList.add(non);
                }else if (policy == NetworkPolicy.WIFI) {
                    wifiList.add(non);
                } else if (policy == NetworkPolicy.ONLY_WIFI) {
                    onlyWifiList.add(non);
                }
            }
        }
        // Only ALL_NETWORK tasks make up the new queue. Interrupted ALL_NETWORK downloads are
        // started again through scheduleNextDownloadTask.
        mPendingTaskList.clear();
        mPendingTaskList.addAll(allList);
        Collections.sort(mPendingTaskList, mTaskComparator);
        scheduleNextDownloadTask();
    }

    private static class DownloadTaskComparator implements Comparator<DownloadTask> {
        @Override
        public int compare(DownloadTask lhs, DownloadTask rhs) {
            // Within the same priority, the earlier create time sorts first. For example, tasks
            // created at 100 and 200 compare as -1, so the task created at 100 is ahead.
            if (lhs.getPriority() == rhs.getPriority()) {
                if (lhs.getCreateTime() > rhs.getCreateTime()) {
                    // 创建时间晚的 任务排后面
                    return 1;
                } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                    // 创建时间相等
                    return 0;
                } else {
                    // 创建时间早的 任务排前面
                    return -1;
                }
            } else {
                // 优先级不同
                int lv = lhs.getPriority().getValue();
                int rv = rhs.getPriority().getValue();
                // Across priorities, the smaller getValue() sorts first, so the priority value
                // alone decides order before create time is considered.
                if (lv > rv) {
                    // 优先级值大的排后面
                    return 1;
                } else if (lv == rv) {
                    // 相等的时候，让它们待在一起
                    return 0;
                } else {
                    // 优先级值小的排前面
                    return -1;
                }
            }
        }
    }
}
