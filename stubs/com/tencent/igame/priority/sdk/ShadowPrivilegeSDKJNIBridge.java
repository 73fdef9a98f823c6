/*
 * Stand-in bodies for PrivilegeSDKJNIBridge's native callbacks (the game's native library, which
 * registers them, is not rebuilt), as a Robolectric shadow. Each logs what it receives under the
 * engine's log tag "Unity", as "PrivilegeSDKJNIBridge.<method>(<arguments>)".
 */
package com.tencent.igame.priority.sdk;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrivilegeSDKJNIBridge.class)
public class ShadowPrivilegeSDKJNIBridge {
    private static void received(String call) {
        Log.i("Unity", "PrivilegeSDKJNIBridge." + call);
    }

    @Implementation
    protected static void onGetToken(String deviceId, String token, int expire, String authUrl) {
        received("onGetToken(" + deviceId + ", " + token + ", " + expire + ", " + authUrl + ")");
    }

    @Implementation
    protected static void onGetConfigInfo(int errCode, String errMsg, boolean isShow, boolean isShowRedDot, String extra) {
        received("onGetConfigInfo(" + errCode + ", " + errMsg + ", " + isShow + ", " + isShowRedDot + ", " + extra + ")");
    }

    @Implementation
    protected static void onFailed(int code, String msg) {
        received("onFailed(" + code + ", " + msg + ")");
    }

    @Implementation
    protected static void onProgress(String progress) {
        received("onProgress(" + progress + ")");
    }
}
