/*
 * Runs download tasks on a pool whose waiting queue orders them by priority, and frees a thread
 * for IMMEDIATELY tasks by cancelling a running lower-priority one. dispatch wraps each task in a
 * PriorityTask. Its run adds the task to runningTaskList before execute and afterwards removes it
 * and calls notifyAll; the guard thread waits on that after cancelling a task, then restarts it.
 * The worker pool is built lazily and rebuilt after shutdown, while the guard executor is built
 * once in the constructor. runningTaskList also serves as the lock for every read and write of the
 * running set.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务分派器(负责创建threadpool并根据优先级运行下载task)
 */
public class DownloadDispatcher {

    private static final String TAG = "DownloadDispatcher";
    //正在执行的任务列表
    private List<BaseDownloadTask> runningTaskList = new ArrayList<>();
    /**
     * Created on first use by getWorkThreadPool; only shutdown and the log line in run read the
     * field directly, so they never create a pool.
     */
    private ThreadPoolExecutor workThreadPool;
    /**
     * Core size used when the next pool is built.
     */
    private int maxWorkingThreadCount;

    //单线程执行，宿主线程之外守护执行优先级高的任务
    private ThreadPoolExecutor singleThreadExecutor;

    /**
     * The guard executor has one thread, an unbounded FIFO queue and a 60 ms keep-alive, so
     * preemption jobs run one at a time and the thread exits soon after the queue empties.
     */
    public DownloadDispatcher(int maxWorkingThreadCount){
        this.maxWorkingThreadCount = maxWorkingThreadCount;
        //初始化一个单线程线程池，用于为新进来的最高级别任务腾出执行位置
        singleThreadExecutor = new ThreadPoolExecutor(1, 1,
                60, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable,"Download_Guard_Thread" );
            }
        });

        //允许该线程超时退出
        singleThreadExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so concurrent callers share one pool. The core size equals
     * maxWorkingThreadCount and the queue is unbounded, so threads beyond the core count are never
     * started; extra tasks wait in the queue ordered by PriorityTask.compareTo, and idle threads
     * exit after 60 s.
     */
    private synchronized ThreadPoolExecutor getWorkThreadPool() {
        if(workThreadPool == null || workThreadPool.isShutdown()){
            //按优先级排序的等待队列
            workThreadPool = new ThreadPoolExecutor(maxWorkingThreadCount, Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable,"Download_Dispatcher_Thread_" + workThreadPool.getCompletedTaskCount() );
                }
            });

            //允许该线程超时退出
            workThreadPool.allowCoreThreadTimeOut(true);
        }

        return workThreadPool;
    }

    /**
     * 将任务分发到线程池执行
     */
    public void dispatch(final BaseDownloadTask downloadTask) {
        final PriorityTask priorityTask = new PriorityTask(downloadTask);
        // While fewer than the core number of threads exist, execute starts a thread for this task
        // directly; otherwise the task is queued, and only then does priority ordering apply.
        getWorkThreadPool().execute(priorityTask);

        //对于高优先级提交的task,若当前线程池满了
        //则移除已经运行的低级别的task,给当前task腾出执行的地方来
        if (downloadTask.getPriority() == DownloadPriority.IMMEDIATELY){
            // Runs on the guard thread so dispatch returns at once. Each pass frees one thread:
            // while the new task is still queued and active threads fill the core size, it cancels
            // the lowest-priority started task, waits until that task has left runningTaskList,
            // then resets it, marks it not new and starts it again so it is requeued at its own
            // priority. Example: 3 core threads run priorities 0, 1 and 1; an IMMEDIATELY task
            // cancels the priority-0 task, and the loop ends once the new task leaves the queue.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    //当该task已经被运行，则不必在继续移除低优先级的任务了
                    while (getWorkThreadPool().getQueue().contains(priorityTask)
                            && getWorkThreadPool().getActiveCount() >= getWorkThreadPool().getCorePoolSize()){
                        // Stops when no started task is running, when the lowest running priority
                        // is above the new task's, or when the two are equal and the new task is
                        // itself a requeued one, so a requeued task cannot in turn push out an
                        // equal peer.
                        BaseDownloadTask lowestPriorityTask = getLowestPriorityTask();

                        //lowestPriorityTask代表是当前下载任务线程池中，正在运行的级别最低的task
                        if (lowestPriorityTask == null || lowestPriorityTask.getPriority() > downloadTask.getPriority()){
                            break;
                        } else if (lowestPriorityTask.getPriority() == downloadTask.getPriority() &&
                                !downloadTask.isNewTask()){
                            break;
                        }

                        // The wait below lasts until run's finally block removes this task and
                        // calls notifyAll.
                        lowestPriorityTask.cancel();
                        //等待被取消的任务让出工作线程
                        synchronized (runningTaskList){
                            while (runningTaskList.contains(lowestPriorityTask)){
                                try {
                                    runningTaskList.wait();
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag and gives up on this preemption;
                                    // the cancelled task is then not restarted.
                                    Thread.currentThread().interrupt();
                                    return;
                                }
                            }
                        }
                        // reset does nothing in the base class, so what state the restarted task
                        // resumes from depends on the subclass.
                        lowestPriorityTask.reset();
                        lowestPriorityTask.setNewTask(false);
                        lowestPriorityTask.start();
                    }
                }
            });
        }

    }

    /**
     * 获取正在运行的任务中优先级最低的任务，代表着需要被让出的任务
     */
    private BaseDownloadTask getLowestPriorityTask(){
        // Only tasks whose isStarted is true are considered; on a tie the first in list order is
        // kept, since only a strictly lower priority replaces the current pick.
        BaseDownloadTask lowestTask = null;
        synchronized (runningTaskList){
            for (BaseDownloadTask task : runningTaskList){
                if (!task.isStarted()){
                    continue;
                }
                if (lowestTask == null || lowestTask.getPriority() > task.getPriority()){
                    lowestTask = task;
                }
            }
        }

        return lowestTask;
    }

    /**
     * 从下载线程池中移除等待执行的任务
     */
    protected boolean remove(BaseDownloadTask task) {
        // A fresh wrapper finds the queued one because PriorityTask equality compares wrapped
        // tasks by identity; the result is false once the task has left the queue for a thread.
        return getWorkThreadPool().remove(new PriorityTask(task));
    }


    protected void cancelAll(){

        //首先清空等待执行的task，后续在处理正在执行的task
        PriorityTask[] priorityTasks = getWorkThreadPool().getQueue().toArray(new PriorityTask[0]);
        // Queued tasks are cancelled first and running ones after; the queue is read as a
        // snapshot, so tasks queued after it are not touched.
        for (int i = 0; i < priorityTasks.length; i++){
            priorityTasks[i].downloadTask.cancel();
        }

        synchronized (runningTaskList){
            for(BaseDownloadTask task : runningTaskList){
                task.cancel();
            }
        }
    }

    protected void shutdown(){
        singleThreadExecutor.shutdown();

        // Reads the field directly so shutting down never creates a pool; a later dispatch builds
        // a new one because getWorkThreadPool checks isShutdown.
        if (workThreadPool != null){
            workThreadPool.shutdown();
        }
    }

    /**
     * 查找等待中或正在下载的任务，如果返回null，说明没有这样的任务或者它已经被取消
     * 如果返回非null，那么需要考虑到是否是继续使用这个task，如果是继续使用这个task，
     * 那么就只能通过start方法才能启动下载
     */
    protected BaseDownloadTask getDownloadingTask(String downloadUrl) {
        BaseDownloadTask downloadTask = null;

        //从下载线程池等待队列中查找
        PriorityTask[] priorityTasks = getWorkThreadPool().getQueue().toArray(new PriorityTask[0]);
        // A queued match is found first, but a running task with the same url replaces that
        // result.
        for (int i = 0; i < priorityTasks.length; i++){
            if (priorityTasks[i].downloadTask.getDownloadUrl().equals(downloadUrl)){
                downloadTask = priorityTasks[i].downloadTask;
                break;
            }
        }

        synchronized (runningTaskList){
            for (BaseDownloadTask runTask : runningTaskList){
                if (runTask.getDownloadUrl().equals(downloadUrl)){
                    downloadTask =runTask;
                    break;
                }
            }
        }

        //对于已经被取消的task，那么外层调用者应该创建一个新的task
        if (downloadTask != null && downloadTask.isCancelled()){
            downloadTask = null;
        }

        return downloadTask;
    }

    protected void setMaxWorkingThreadCount(int value){
       maxWorkingThreadCount = value;
       // Core and maximum are set equal, so the pool size is exactly value. A larger value raises
       // the maximum first, since the core size may not exceed it.
       if (value > getWorkThreadPool().getMaximumPoolSize()){
           getWorkThreadPool().setMaximumPoolSize(value);
       }
       getWorkThreadPool().setCorePoolSize(value);
       getWorkThreadPool().setMaximumPoolSize(value);
    }

    /**
     * 返回最大下载线程数
     */
    protected int getMaxWorkingThreadCount(){
        // Reads the live core size, which creates the pool if none exists yet.
        return getWorkThreadPool().getCorePoolSize();
    }

    /**
     * Wraps a task so the priority queue can order it and pool lookups can identify it.
     */
    private class PriorityTask implements Runnable , Comparable<PriorityTask>{

        BaseDownloadTask downloadTask;

        PriorityTask(BaseDownloadTask task){
            downloadTask = task;
        }

        @Override
        public int compareTo(PriorityTask another) {
            // The reversed subtraction puts higher priority first: with this at 2 and another at 0
            // the result is -2, so the IMMEDIATELY task sorts ahead.
            return another.downloadTask.getPriority() - downloadTask.getPriority();
        }

        @Override
        public void run() {
            Log.d(TAG, "execute download task" );
            synchronized (runningTaskList){
                runningTaskList.add(downloadTask); //记录正在处理的任务
            }
            try{
                downloadTask.execute();
            }finally {
                // Removal and notifyAll sit in finally so a guard thread waiting in dispatch wakes
                // even when execute throws.
                synchronized (runningTaskList){
                    runningTaskList.remove(downloadTask);
                    runningTaskList.notifyAll();
                }
                Log.d(TAG, "finished download task" );
                Log.i(TAG, "workThreadPool:" + workThreadPool);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj){
                return true;
            }

            if (obj instanceof PriorityTask){
                PriorityTask other = (PriorityTask)obj;
                // Compares the wrapped task, not the wrapper, so contains and remove match any
                // wrapper of the same task.
                return downloadTask == other.downloadTask;
            }

            return false;
        }
    }
}
