/*
 * Runs on the main thread and builds a new IGamePriority from the bridge's stored application
 * context and these ids. It replaces any earlier shared instance, so calling init again discards
 * the previous one.
 */
package com.tencent.igame.priority.sdk;

final class InitPriorityTask implements Runnable {

    final int gameId;
    final int priorityType;

    InitPriorityTask(int gameId, int priorityType) {
        this.gameId = gameId;
        this.priorityType = priorityType;
    }

    @Override
    public void run() {
        PrivilegeSDKBridge.priority = new IGamePriority(PrivilegeSDKBridge.appContext, gameId, priorityType);
    }
}
