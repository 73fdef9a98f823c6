/*
 * Adapts the StringCallback progress messages to the owning IGamePriority's current progress
 * listener.
 */
package com.tencent.igame.priority.sdk;

import com.tencent.igame.priority.sdk.common.StringCallback;

class PriorityProgressForwarder implements StringCallback {

    PriorityProgressForwarder(IGamePriority callback) {
        priority = callback;
    }

    @Override
    public void onProgress(String msg) {
        // The listener is read on each call, so messages that arrive while it is null are dropped,
        // and a later listener receives only later messages.
        if (priority.progressListener != null) {
            priority.progressListener.onProgress(msg);
        }
    }

    final IGamePriority priority;
}
