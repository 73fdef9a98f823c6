/*
 * Runs on the main thread and sends a location-based config request through the JNI bridge's
 * instance. If no instance exists, it only logs a message.
 */
package com.tencent.igame.priority.sdk;

final class JniRequestConfigTask implements Runnable {

    JniRequestConfigTask(String country, String province, String city, String code, int requestFlag) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.code = code;
        this.requestFlag = requestFlag;
    }

    @Override
    public void run() {
        if (PrivilegeSDKJNIBridge.priority != null) {
            // Each request gets a new JniConfigListener, so its reply goes to native
            // onGetConfigInfo. requestFlag lets the native side tell apart replies to different
            // requests.
            PrivilegeSDKJNIBridge.priority.requestConfig(country, province, city, code, requestFlag, new JniConfigListener(this));
        } else{
            PrivilegeSDKJNIBridge.logInfo("Privilege SDK Not Init");
        }
    }

    final String country;
    final String province;
    final String city;
    final String code;
    final int requestFlag;
}
