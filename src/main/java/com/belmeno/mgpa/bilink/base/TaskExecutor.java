/*
 * Runs a task now or after a delay, and cancels a pending one.
 */
package com.belmeno.mgpa.bilink.base;

public interface TaskExecutor {

    void execute(Runnable runnable);

    void executeDelayed(Runnable runnable, long delay);

    void removeTask(Runnable runnable);

}
