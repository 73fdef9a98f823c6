package com.tencent.weishi.gamesdk.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Description:封装HandlerThread
 */

public class TavHandlerThread extends HandlerThread {
    public static final int MSG_WHAT_UPLOAD = 1;

    private static class TavHandler extends Handler {
        TavHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //这里放任务
            }
        }
    }


    private static TavHandler handler;

    /**
     * The holder delays creating and starting the thread until the first getInstance call. Class
     * initialisation makes that happen once.
     */
    private static final class Holder {
        private static TavHandlerThread INSTANCE = new TavHandlerThread("TAV");
    }


    private TavHandlerThread(String name) {
        this(name, 0);
    }

    private TavHandlerThread(String name, int priority) {
        super(name, priority);
        // getLooper blocks until the started thread has prepared its looper, so the handler exists
        // when the constructor returns.
        if(handler == null){
            start();
            handler = new TavHandler(this.getLooper());
        }
    }


    public static TavHandlerThread getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Causes the Runnable r to be added to the message queue.
     * The runnable will be run on the thread to which this handler is attached.
     *
     * @param r The Runnable that will be executed.
     * @return Returns true if the Runnable was placed in to the message queue,
     *         false if the handler has been released or on failure.
     */
    public  boolean post(Runnable r) {
        // Every sender returns false or does nothing once release has cleared the handler.
        TavHandler h = handler;
        if(h != null)
        return h.post(r);
        return false;
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time elapses.
     * The runnable will be run on the thread to which this handler is
     * attached.
     *
     * @param r The Runnable that will be executed.
     * @param delayMillis         The delay (in milliseconds) until the Runnable
     *                            will be executed.
     * @return Returns true if the Runnable was successfully placed in to the
     *         message queue.  Returns false if the handler has been released,
     *         or on failure, usually because the looper processing the message
     *         queue is exiting.
     */
    public  boolean postDelayed(Runnable r, long  delayMillis) {
        if(handler != null)
        return handler.postDelayed(r, delayMillis);
        return false;
    }
    public  boolean sendMessage(Message msg){
        if(handler != null)
            return  handler.sendMessage(msg);
        return false;
    }

    public  boolean sendEmptyMessage(int what){
        if(handler != null)
            return  handler.sendEmptyMessage(what);
        return false;

    }

    public  boolean sendEmptyMessageDelayed(int what, long delayMillis){
        if(handler != null )
            return handler.sendEmptyMessageDelayed(what ,delayMillis);
        return false;
    }
    public final void removeMessages(int what) {
        if(handler != null)
            handler.removeMessages(what);
    }

    public void removeCallbacksAndMessages(Object r) {
        if(handler != null)
            handler.removeCallbacksAndMessages(r);
    }
    public void sendUploadMsg(){
        if(handler != null ){
            Message message = handler.obtainMessage();
            message.what = MSG_WHAT_UPLOAD;
            message.obj = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 释放handler
     */
    public void release(){
        // Release is permanent: the holder keeps the quit instance, so no later getInstance call
        // restores the thread or handler. Passing null removes every pending callback and message.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        quit();
    }

}
