/*
 * Deferred task that, when run, asks the shared bridge instance for the given priority type, or
 * logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeAskPriority implements Runnable {

  final String priorityType;

  BridgeAskPriority(String priorityType) {
    this.priorityType = priorityType;
  }

  @Override
  public void run() {
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.askPriority(this.priorityType);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
