/*
 * Stand-in bodies for WDTools's native result callbacks (the game's native library libWDSDKCore,
 * which hands each result on to the engine, is not rebuilt), as a Robolectric shadow. Each logs
 * what it receives under the engine's log tag "Unity", as "WDTools.<method>(<arguments>)".
 */
package com.tencent.tmgp.wdsdk.core.tools;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WDTools.class)
public class ShadowWDTools {
    private static void received(String method, Object... args) {
        Log.i("Unity", "WDTools." + method + "(" + TextUtils.join(", ", Arrays.asList(args)) + ")");
    }

    @Implementation
    protected static void OnBindResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnBindResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnUnbindResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnUnbindResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnQueryBindResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnQueryBindResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnGetVideoUrlListResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnGetVideoUrlListResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnGetAccessTicketResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnGetAccessTicketResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnCommonAuthResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnCommonAuthResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnCommonQueryBindResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnCommonQueryBindResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnCommonUnbindResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnCommonUnbindResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnJumpToDouyinVideoManagerResult(int ret, String retMsg, int thirdCode, String thirdMsg) {
        received("OnJumpToDouyinVideoManagerResult", ret, retMsg, thirdCode, thirdMsg);
    }

    @Implementation
    protected static void OnUpdateCoverVideoResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnUpdateCoverVideoResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnJumpToDouyinProfileResult(int ret, String retMsg, int thirdCode, String thirdMsg) {
        received("OnJumpToDouyinProfileResult", ret, retMsg, thirdCode, thirdMsg);
    }

    @Implementation
    protected static void OnSwitchCardShowModeResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnSwitchCardShowModeResult", ret, retMsg, thirdCode, thirdMsg, data);
    }

    @Implementation
    protected static void OnFetchCardModelResult(int ret, String retMsg, int thirdCode, String thirdMsg, String data) {
        received("OnFetchCardModelResult", ret, retMsg, thirdCode, thirdMsg, data);
    }
}
