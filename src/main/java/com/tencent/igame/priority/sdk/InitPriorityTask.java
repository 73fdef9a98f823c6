package com.tencent.igame.priority.sdk;

final class InitPriorityTask implements Runnable {

    final int mode;
    final int subMode;

    InitPriorityTask(int init_mode, int subMode) {
        this.mode = init_mode;
        this.subMode = subMode;
    }

    @Override
    public void run() {
        // Each init replaces any previous instance. Tasks queued afterwards use the new one.
        PrivilegeSDKBridge.priority = new IGamePriority(PrivilegeSDKBridge.appContext, mode, subMode);
    }
}
