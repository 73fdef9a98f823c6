/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api). Billing is not rebuilt and
 * this stand-in answers unpaid: launchPay logs the request under the tag "Midas" as
 * "launchPay <env> <request>" and answers MidasPayCallBack, on the main thread, with resultCode -1
 * (error) and no charge made. The H5 pay hooks handle nothing: h5PayHookX5 answers -1 (the alert is
 * not a payment's), so the page's alert goes on as usual; h5PayInitX5 logs the page it was given.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public class APMidasPayAPI {
    private static final String TAG = "Midas";
    private static String env = "release";

    /** "test" for the sandbox, else "release". */
    public static void setEnv(String env) {
        APMidasPayAPI.env = env;
    }

    public static void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable " + enable);
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        Log.i(TAG, "launchPay " + env + " " + request);
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "no payment service: nothing was paid";
        new Handler(Looper.getMainLooper()).post(() -> callBack.MidasPayCallBack(response));
    }

    public static int h5PayHookX5(Activity activity, WebView webView, String url, String message, JsResult result) {
        return -1;
    }

    public static void h5PayInitX5(Activity activity, WebView webView) {
        Log.i(TAG, "h5PayInitX5 " + webView.getUrl());
    }
}
