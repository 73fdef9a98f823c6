/*
 * Deferred task that carries a location and code plus a request flag, and when run forwards them
 * to the shared bridge instance's config request, or logs that the SDK is not initialised.
 */
package com.tencent.igame.priority.sdk;

final class BridgeRequestConfig implements Runnable {

  final String country;
  final String province;
  final String city;
  final String code;
  final int requestFlag;

  BridgeRequestConfig(String country, String province, String city, String code, int requestFlag) {
    this.country = country;
    this.province = province;
    this.city = city;
    this.code = code;
    this.requestFlag = requestFlag;
  }

  @Override
  public void run() {
    // The instance is checked when the task runs, not when it is built.
    if (PrivilegeSDKBridge.priority != null) {
      // The request flag is passed on unchanged and the last argument is always null.
      PrivilegeSDKBridge.priority.requestConfig(country, province, city, code, requestFlag, null);
    } else {
      PrivilegeSDKBridge.logInfo("Privilege SDK Not Init");
    }
  }
}
