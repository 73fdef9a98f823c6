/*
 * Deferred task that, when run, passes a latitude and longitude pair to the JNI bridge's priority
 * instance, or logs that it is missing.
 */
package com.tencent.igame.priority.sdk;

final class JniSetUserLocation implements Runnable {

  final double latitude;
  final double longitude;

  JniSetUserLocation(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public void run() {
    if (PrivilegeSDKJNIBridge.priority != null) {
      // Both values are forwarded exactly as given, with no range check here.
      PrivilegeSDKJNIBridge.priority.setUserLocation(this.latitude, this.longitude);
    } else {
      PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
