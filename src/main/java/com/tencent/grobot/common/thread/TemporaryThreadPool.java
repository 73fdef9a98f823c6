/*
 * Keeps one process-wide scheduled executor with seven threads, created on the first get() call.
 * start runs a task on it right away, startDelayed runs one after a delay in milliseconds, and
 * getExecutor hands out the same executor for other scheduling.
 */
package com.tencent.grobot.common.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TemporaryThreadPool
{
  static final int MAX_RUNNING_THREAD = 7;
  private static TemporaryThreadPool _instance;
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private ScheduledExecutorService executor;
  
  private TemporaryThreadPool()
  {
    try
    {
      this.executor = Executors.newScheduledThreadPool(MAX_RUNNING_THREAD, new ThreadFactory()
      {
        public Thread newThread(Runnable runnable)
        {
          // Each thread takes the next counter value, so names run pool-temporary-thread-1,
          // pool-temporary-thread-2 and so on.
          return new Thread(runnable, "pool-temporary-thread-" + TemporaryThreadPool.this.threadNumber.getAndIncrement());
        }
      });
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  public static TemporaryThreadPool get()
  {
    // Locking on the class makes concurrent first calls share a single instance.
    synchronized (TemporaryThreadPool.class)
    {
      if (_instance == null) {
        _instance = new TemporaryThreadPool();
      }
      return _instance;
    }
  }
  
  public void start(Runnable runnable)
  {
    try
    {
      this.executor.submit(runnable);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  public void startDelayed(final Runnable runnable, long delayMillis)
  {
    this.executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
  }
  
  public ScheduledExecutorService getExecutor()
  {
    return this.executor;
  }
}
