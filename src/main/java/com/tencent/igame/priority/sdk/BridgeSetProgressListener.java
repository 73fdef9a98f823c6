/*
 * Deferred task that, when run, installs the given progress listener on the shared bridge
 * instance, or logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeSetProgressListener implements Runnable {

  final PriorityProgressListener progressListener;

  BridgeSetProgressListener(PriorityProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  @Override
  public void run() {
    // If the instance is missing, the listener is dropped and only the log entry is left.
    if (PrivilegeSDKBridge.priority != null) {
      PrivilegeSDKBridge.priority.setProgressListener(this.progressListener);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
