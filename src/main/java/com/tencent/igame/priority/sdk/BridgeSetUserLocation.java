/*
 * Deferred task that, when run, passes a latitude and longitude pair to the shared bridge
 * instance, or logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeSetUserLocation implements Runnable {

  final double latitude;
  final double longitude;

  BridgeSetUserLocation(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public void run() {
    if (PrivilegeSDKBridge.priority != null) {
      // Both values are forwarded exactly as given, with no range check here.
      PrivilegeSDKBridge.priority.setUserLocation(this.latitude, this.longitude);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
