/*
 * Stand-in bodies for WKTools's native result callbacks (the game's native library libWKSDKCore,
 * which hands each result on to the engine, is not rebuilt), as a Robolectric shadow. Each logs
 * what it receives under the engine's log tag "Unity", as "WKTools.<method>(<arguments>)".
 */
package com.tencent.tmgp.wksdk.core.tools;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WKTools.class)
public class ShadowWKTools {
    private static void received(String method, Object... args) {
        Log.i("Unity", "WKTools." + method + "(" + TextUtils.join(", ", Arrays.asList(args)) + ")");
    }

    @Implementation
    protected static void OnCommonAuthResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode) {
        received("OnCommonAuthResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, authCode);
    }

    @Implementation
    protected static void OnQueryBindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonPlayerInfo) {
        received("OnQueryBindResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, jsonPlayerInfo);
    }

    @Implementation
    protected static void OnBindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode) {
        received("OnBindResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, authCode);
    }

    @Implementation
    protected static void OnUnbindResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String authCode) {
        received("OnUnbindResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, authCode);
    }

    @Implementation
    protected static void OnJumpUserProfileResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg) {
        received("OnJumpUserProfileResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg);
    }

    @Implementation
    protected static void OnJumpVideoManagerResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg) {
        received("OnJumpVideoManagerResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg);
    }

    @Implementation
    protected static void OnQueryKsVideoListResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoList) {
        received("OnQueryKsVideoListResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, jsonVideoList);
    }

    @Implementation
    protected static void OnQueryKsUserInfoResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonUserInfo) {
        received("OnQueryKsUserInfoResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, jsonUserInfo);
    }

    @Implementation
    protected static void OnQueryKsVideoInfoResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoInfo) {
        received("OnQueryKsVideoInfoResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, jsonVideoInfo);
    }

    @Implementation
    protected static void OnQueryKsVideoCountResult(int errorCode, String errMsg, int thirdErrorCode, String thirdErrMsg, String jsonVideoCount) {
        received("OnQueryKsVideoCountResult", errorCode, errMsg, thirdErrorCode, thirdErrMsg, jsonVideoCount);
    }
}
