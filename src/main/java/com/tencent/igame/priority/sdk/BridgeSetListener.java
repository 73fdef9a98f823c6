/*
 * Deferred task that, when run, installs the given listener on the shared bridge instance, or logs
 * that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeSetListener implements Runnable {

  final IGamePriorityListener listener;

  BridgeSetListener(IGamePriorityListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.setListener(listener);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
