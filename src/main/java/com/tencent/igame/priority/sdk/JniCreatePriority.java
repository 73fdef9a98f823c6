package com.tencent.igame.priority.sdk;

/**
 * Each run builds a new instance from the stored app context and replaces any existing one.
 */
final class JniCreatePriority implements Runnable {

  final int priorityMode;
  final int priorityLevel;

  JniCreatePriority(int priorityMode, int priorityLevel) {
    this.priorityMode = priorityMode;
    this.priorityLevel = priorityLevel;
  }

  @Override
  public void run() {
    PrivilegeSDKJNIBridge.priority = new IGamePriority(PrivilegeSDKJNIBridge.appContext, priorityMode, priorityLevel);
  }
}
