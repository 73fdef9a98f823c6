/*
 * Deferred task that, when run, builds a new priority instance from the JNI bridge's app context,
 * game id and type.
 */
package com.tencent.igame.priority.sdk;

final class JniCreatePriority implements Runnable {

  final int gameId;
  final int priorityType;

  JniCreatePriority(int gameId, int priorityType) {
    this.gameId = gameId;
    this.priorityType = priorityType;
  }

  @Override
  public void run() {
    // There is no null check: each run replaces any instance already held.
    PrivilegeSDKJNIBridge.priority = new IGamePriority(PrivilegeSDKJNIBridge.appContext, gameId, priorityType);
  }
}
