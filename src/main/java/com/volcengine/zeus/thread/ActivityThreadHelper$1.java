/*
 * Fetches the current activity thread object by reflection into ActivityThreadHelper's static
 * field, then wakes a thread waiting on the shared lock. Notifying in finally releases the waiter
 * even when the lookup fails, leaving the field not updated.
 */
package com.volcengine.zeus.thread;

import com.volcengine.zeus.log.ZeusLogger;
import com.volcengine.zeus.util.MethodUtils;

final class ActivityThreadHelper$1 implements Runnable {
    final Object lock;

    ActivityThreadHelper$1(Object obj) {
        this.lock = obj;
    }

    @Override
    public final void run() {
        try {
            ActivityThreadHelper.activityThread = MethodUtils.invokeStaticMethod(ActivityThreadHelper.activityThreadClass, "currentActivityThread");
        } catch (Exception e) {
            ZeusLogger.errReport("Zeus_zeus", "ActivityThreadHelper main looper invoke currentActivityThread failed.", e);
        } finally {
            synchronized (this.lock) {
                // notify wakes one waiter and requires holding the lock, hence the synchronized
                // block.
                this.lock.notify();
            }
        }
    }
}
