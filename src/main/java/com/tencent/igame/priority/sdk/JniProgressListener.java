/*
 * Passes each debug progress message straight to the native onProgress callback.
 */
package com.tencent.igame.priority.sdk;

class JniProgressListener implements PriorityProgressListener {
    final JniSetDebuggableTask task;

    JniProgressListener(JniSetDebuggableTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(String msg) {
        PrivilegeSDKJNIBridge.onProgress(msg);
    }
}
