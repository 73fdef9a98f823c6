package com.tencent.slugsdk.minprogram;

import android.content.Context;

import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * Sends the mini programs' page and custom events to the mini-program service (POST REPORT_URL,
 * the request's signed params in the query, the events as the JSON body), off the caller's thread.
 */
public class MinProgramReport {
    private static final String TAG = "MinProgramReport";
    static final String REPORT_URL = "https://app.gameservice.example/mini_program/api/v1/report";

    public static void report(final JSONArray events, final Context context) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                String appid = context instanceof SlugMiniProgramActivity ? ((SlugMiniProgramActivity) context).miniProgramAppid : "";
                String params = MinProgramUtil.getRequestParams(context, appid, new StringBuilder("mp_appid=" + appid + "&"));
                SlugUtil.requestPost(REPORT_URL + "?" + params, new SlugUtil.RequestCallback() {
                    @Override
                    public void successCallback(InputStream inputStream) throws IOException, SlugException {
                        SlugLog.i(TAG, "reported " + events.length());
                    }

                    @Override
                    public void failedCallback(String msg) {
                        SlugLog.e(TAG, "report failed: " + msg);
                    }

                    @Override
                    public String getParameter() throws IOException, SlugException {
                        return events.toString();
                    }
                });
            }
        });
    }
}
