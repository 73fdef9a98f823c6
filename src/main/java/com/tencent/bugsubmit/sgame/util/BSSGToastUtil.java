package com.tencent.bugsubmit.sgame.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGToastView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 显示toast
 */
public class BSSGToastUtil {

    /**
     * The head of the queue is the message on screen. It is removed only after its 2500 ms display
     * time.
     */
    private static final Queue<String> toastQueue = new LinkedList<>();

    /**
     * 以toast的形式展示
     *
     * @param text 展示文本
     */
    public static void showToast(String text) {
        toastQueue.offer(text);

        // Only a message that finds the queue empty is shown at once. Otherwise the head is on
        // screen and its scheduled removal shows the next one.
        if (toastQueue.size() == 1) {
            showNextToast();
        }
    }

    private static void showNextToast() {
        if (toastQueue.isEmpty()) {
            return;
        }

        String msg = toastQueue.peek();
        if (msg == null) {
            return;
        }

        Context context = BSSGUtil.getGlobalContext();
        if (context == null) {
            // Nothing can be shown and no removal is scheduled, so the queue is dropped.
            toastQueue.clear();
            return;
        }

        BSSGToastView toastView = new BSSGToastView(context);
        toastView.setText(msg);
        BSSGFloatViewManager floatViewManager = BSSGCoreService.getFloatViewManager();
        // Uses the float-view toast once the float view manager is initialized, otherwise falls
        // back to a system toast.
        if (floatViewManager.inited.get()) {
            floatViewManager.showFloatView(toastView, 0, 0);
        } else {
            showSystemToast(msg);
        }

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread.
        // After 2.5 s the shown message is dropped and the next one is shown.
        new Handler().postDelayed(() -> {
            toastQueue.poll();
            showNextToast();
        }, 2500L);
    }

    private static void showSystemToast(String text) {
        Context context = BSSGUtil.getGlobalContext();
        if (context == null) {
            return;
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
