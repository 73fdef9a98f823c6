/*
 * Holds one process-wide ThreadPoolExecutor for transfer work, built lazily and reached through a
 * double-checked singleton. Its threads run at raised priority. When the pool and its 100-slot
 * queue are full, TransferRejectHandler keeps tasks in a backup queue, and a daemon Timer feeds
 * them back every second through TransferQueueDrainTask. shutdown stops the pool, cancels that
 * timer and clears both static references, so the next getInstance and getExecutor calls build
 * fresh ones.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 传输线程池
 */
public class TransferExecutor {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile TransferExecutor instance;
    /**
     * Static, so every instance, including one created after shutdown, shares this pool until
     * shutdown clears it.
     */
    private static volatile ExecutorService executor;

    private TransferExecutor() {
    }

    public static TransferExecutor getInstance() {
        if (null == instance) {
            synchronized (TransferExecutor.class) {
                if (null == instance) {
                    instance = new TransferExecutor();
                }
            }
        }

        return instance;
    }

    public void shutdown() {
        if (null != executor) {
            // shutdownNow interrupts running tasks and removes queued ones. The returned list of
            // tasks that never ran is ignored, and the handler's backup queue is not touched.
            executor.shutdownNow();
            if (executor instanceof ThreadPoolExecutor) {
                RejectedExecutionHandler handler = ((ThreadPoolExecutor) executor).getRejectedExecutionHandler();
                // Cancelling the handler's timer ends its daemon thread along with any pending
                // drain tasks.
                if (handler instanceof TransferRejectHandler) {
                    ((TransferRejectHandler) handler).timer.cancel();
                }
            }
            executor = null;
        }

        instance = null;
    }

    /**
     * corePoolSize matters only on the call that builds the pool. Later calls return the existing
     * pool whatever they pass.
     */
    public ExecutorService getExecutor(int corePoolSize) {
        if (null == executor) {
            synchronized (TransferExecutor.class) {
                if (null == executor) {
                    // The maximum is at least 32: a core of 4 gives 32 and a core of 20 gives 40.
                    // Threads beyond the core start only once the 100-slot queue is full, and they
                    // idle out after 60 seconds.
                    executor = new ThreadPoolExecutor(
                            corePoolSize,
                            Math.max(32, corePoolSize * 2),
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(100),
                            new TransferThreadFactory(),
                            new TransferRejectHandler(false)
                    );
                }
            }
        }
        return executor;
    }

    /**
     * 传输线程池Thread Factory
     */
    private static class TransferThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(final Runnable runnable) {
            // 使用指定的Runnable()生成新的线程
            Thread thread = new Thread(runnable);
            //VIP队列，提高线程优先级
            thread.setPriority(Thread.NORM_PRIORITY + 2);
            // 给线程设置UncaughtExceptionHandler
            thread.setUncaughtExceptionHandler(ThreadExceptionHandler.Companion.create());
            // 重命名线程
            String name = "BKTransfer-VIP-" + counter.incrementAndGet();
            // The counter starts at 1, giving names such as BKTransfer-VIP-1, and each new thread
            // is logged.
            thread.setName(name);
            BiLinkLog.debug("BiLink[ThreadPool]",
                    "generate a new thread for transfer, name=" + name);
            // 返回生成的线程
            return thread;
        }
    }

    /**
     * 传输线程池 reject handler，线程池队列满时，将任务加入备份队列，有定时器定时将任务从备份队列取出，放入线程池
     */
    private static class TransferRejectHandler implements RejectedExecutionHandler {
        private final Queue<Runnable> backupQueue = new ConcurrentLinkedQueue<Runnable>();
        private final Timer timer;
        private final String name;
        private final boolean throwOnReject;

        public TransferRejectHandler(boolean throwOnReject) {
            this.name = "TransferPriorityRejectHandler";
            // Daemon timer, so pending drains do not keep the process alive. shutdown cancels it.
            this.timer = new Timer(name, true);
            this.throwOnReject = throwOnReject;
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // getExecutor always builds this handler with false, so rejected tasks are queued
            // instead of thrown.
            if (throwOnReject) {
                throw new RuntimeException(name + " rejectedExecution, should not happen");
            }

            // put the task into backup queue, the timed task will take out them and submit to executor and try
            backupQueue.add(r);
            BiLinkLog.debugf("BiLink[ThreadPool]",
                    "%s, rejectedExecution, put task into backup queue, backupQueueSize=%d",
                    new Object[]{name, backupQueue.size()});

            // Each rejection schedules its own drain one second later, so a burst of rejections
            // produces several overlapping drains.
            int delay = 1000;
            TimerTask timerTask = new TransferQueueDrainTask(timer, backupQueue, executor, name, delay);
            timer.schedule(timerTask, delay);
        }
    }

    /**
     * Task to take out task from backup queue and submit to executor for defer to run
     */
    private static class TransferQueueDrainTask extends TimerTask {
        private final Timer timer;
        private final Queue<Runnable> backupQueue;
        private final ThreadPoolExecutor executor;
        private final String name;
        private final int delayMillis;

        public TransferQueueDrainTask(
                Timer timer,
                Queue<Runnable> backupQueue,
                ThreadPoolExecutor executor,
                String name,
                int delayMillis) {
            this.timer = timer;
            this.backupQueue = backupQueue;
            this.executor = executor;
            this.name = name;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            // After shutdown the drain stops and does not reschedule, so tasks left in the backup
            // queue never run.
            if (executor.isShutdown()) {
                return;
            }
            // Capacity is read once. Room for 10 with 4 waiting submits all 4. Room for 0 submits
            // none and reschedules.
            final int remainingCapacity = executor.getQueue().remainingCapacity();
            final int count = Math.min(remainingCapacity, backupQueue.size());
            BiLinkLog.debug("BiLink[ThreadPool]",
                    name + ".executor.workQueue.remainingCapacity=" + remainingCapacity
                            + ", mBackupQueue.size()=" + backupQueue.size());
            for (int i = 0; i < count; ++i) {
                Runnable runnable = backupQueue.poll();
                if (null != runnable) {
                    BiLinkLog.debugf(
                            "BiLink[ThreadPool]",
                            "%s poll a task from backup queue, submit to executor,"
                                    + " remainingCapacity=%d, backupQueueSize=%d",
                            new Object[]{name, remainingCapacity, backupQueue.size()});
                    // execute passes the task without wrapping it. If it is rejected again, the
                    // handler puts it back in the backup queue.
                    executor.execute(runnable);
                }
            }
            // Keeps rescheduling every delayMillis until the backup queue is empty.
            if (backupQueue.size() > 0) {
                BiLinkLog.debugf("BiLink[ThreadPool]",
                        "%s remain some task in backup queue, size=%d, schedule a sec delay TimerTask",
                        new Object[]{name, backupQueue.size()});
                timer.schedule(new TransferQueueDrainTask(timer, backupQueue, executor, name, delayMillis), delayMillis);
            }
        }
    }
}
