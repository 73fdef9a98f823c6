package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.thread.ManualCloseException;

/**
 * A named thread that runs setup() once and then processOnce() until it is stopped or throws.
 * onError then gets the reason: the exception thrown, the one given to fail(), or a
 * ManualCloseException after stop().
 */
public abstract class AbstractLoopThread implements Runnable {
    private final String name;
    private final int priority;
    private volatile Thread thread;
    private volatile boolean running;
    private volatile Exception failure;

    public AbstractLoopThread(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public AbstractLoopThread(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    protected abstract void setup() throws Exception;

    protected abstract void processOnce() throws Exception;

    protected abstract void onError(Throwable e);

    public void start() {
        running = true;
        Thread t = new Thread(this, name);
        t.setPriority(priority);
        thread = t;
        t.start();
    }

    public void stop() {
        running = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ends the loop with this error.
     */
    public void fail(Exception e) {
        failure = e;
        stop();
    }

    @Override
    public void run() {
        Throwable error = null;
        try {
            setup();
            while (running) {
                processOnce();
            }
        } catch (Throwable t) {
            error = t;
        } finally {
            running = false;
            if (failure != null) {
                error = failure;
            } else if (error == null) {
                error = new ManualCloseException();
            }
            onError(error);
        }
    }
}
