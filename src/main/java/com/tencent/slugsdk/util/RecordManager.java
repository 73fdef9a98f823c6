/*
 * Records a voice clip, sends it for speech-to-text, and passes the result to the web page.
 * startRecord stores the request fields on the shared instance. It asks for RECORD_AUDIO if that
 * is missing, and otherwise starts a RecordTask of the given duration, whose callback hands the
 * audio to voiceToText and clears recordTask. voiceToText posts the base64 audio with
 * SlugUtil.requestPost. A runnable on handler then sends the JSON result with callbackId to
 * SlugWebActivityMethod.onJsCallBack. A non-null recordTask marks a recording in progress.
 */
package com.tencent.slugsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordManager {
    private final String TAG = "RecordManager";
    private Handler handler;

    private RecordTask recordTask;
    private String openId;
    private String game;
    private int duration;
    private String bid;
    private String module;
    private String loginStatus;
    /**
     * The JS callback the result goes to; the posted runnable reads it when it runs, so it uses
     * the value held at that moment.
     */
    private String callbackId;


    public RecordManager() {
        // Handler() binds to the Looper of the constructing thread, here the first getInstance
        // caller. It throws on a thread without a Looper, and the result runnable later runs on
        // that thread.
        this.handler = new Handler();
    }

    public static RecordManager getInstance() {
        return RecordManagerHolder.INSTANCE;
    }

    public interface OnRecordCallback{
        void onResult(byte[] audio);
    }

    private static class RecordManagerHolder {
        private static RecordManager INSTANCE = new RecordManager();
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
    public String getCallbackId() {
        return callbackId;
    }

    /**
     * All fields are overwritten before the recordTask check. A call made while recording is
     * otherwise ignored, but it still changes the values the running task's result is sent with.
     * Without RECORD_AUDIO it only requests the permission, with request code 2018, and returns
     * without recording.
     */
    public void startRecord(Activity activity, String openId, String game, String bid, String module, int duration, String loginStatus, String callbackId) {
        this.openId = openId;
        this.game = game;
        this.bid = bid;
        this.module = module;
        this.loginStatus = loginStatus;
        this.callbackId = callbackId;
        this.duration = duration;
        if (recordTask == null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 2018);
            } else {
                startRecord();
            }
        }
    }
    /**
     * Uses the stored duration; the callback clears recordTask after voiceToText so a later
     * startRecord can begin another recording.
     */
    private void startRecord() {
        recordTask = new RecordTask(duration, new OnRecordCallback() {
            @Override
            public void onResult(byte[] audio) {
                //音频数据
                voiceToText(audio);
                recordTask = null;
            }
        });
        recordTask.execute();
    }
    /**
     * Does nothing when no recording is active; otherwise asks the task to stop and clears
     * recordTask so startRecord can start again.
     */
    public void stopRecord() {
        if (recordTask != null) {
            recordTask.stopRecording();
            recordTask = null;
        }
    }
    /**
     * recordResult is shared by the request callbacks and the posted runnable. It becomes {code:0,
     * text} when the reply has code 0, and {code:-1} on a failed request, a non-zero code or an
     * unparsable reply. The runnable serializes it when it runs, so it carries whatever the
     * callbacks have written by then.
     */
    private void voiceToText(byte[] voice){
        final JSONObject recordResult = new JSONObject();
        SlugUtil.RequestCallback requestCallback = new SlugUtil.RequestCallback() {
            @Override
            public void successCallback(InputStream inputStream) throws IOException, SlugException {
                SlugLog.d(TAG, "requestPost success");
                BufferedReader br = null;
                InputStreamReader reader = null;
                try {
                    String line;
                    reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    br = new BufferedReader(reader);
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String result = sb.toString();
                    SlugLog.d(TAG, "requestPost successCallback : " + result);
                    JSONObject jsonResult = new JSONObject(result);
                    int code = jsonResult.optInt("code");
                    if(code == 0){
                        // A missing data object or inner data object throws NullPointerException
                        // on the next lines. The catch below handles it, and the result falls
                        // through to code -1.
                        JSONObject data = jsonResult.optJSONObject("data");
                        JSONObject dataTTS = data.optJSONObject("data");
                        recordResult.put("text", dataTTS.optString("targetText"));
                        recordResult.put("code", 0);
                        // Returning here skips the code -1 write after the try; the finally still
                        // closes both readers.
                        return;
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                }
                try {
                    recordResult.put("code", -1);
                } catch (JSONException e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public void failedCallback(String msg) {
                SlugLog.d(TAG, "requestPost error :" + msg);
                try {
                    recordResult.put("code", -1);
                } catch (JSONException e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public String getParameter() throws IOException, SlugException {
                JSONObject object = new JSONObject();
                try {
                    object.put("game", game);
                    object.put("bid", bid);
                    object.put("module", module);
                    object.put("srcLang", "zh");
                    object.put("targetLang", "zh");
                    // The audio travels base64-encoded inside the JSON body, with both source and
                    // target language set to zh and action STT.
                    object.put("fileData", SlugUtil.base64Encode(voice));
                    object.put("action", "STT");
                } catch (JSONException e) {
                    SlugLog.e(TAG, e);
                }
                SlugLog.d(TAG, "getParameter :" + object.toString());
                return object.toString();
            }
        };
        // openId and loginStatus are concatenated without encoding, and loginStatus follows the
        // openid value directly, so any separator it needs must already be part of it.
        String requestUrl = "https://api.example/ingamego/trpc/trpcqacenter/translate_gvoice?openid=" + openId + loginStatus;
        SlugUtil.requestPost(requestUrl, requestCallback);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SlugWebActivityMethod.onJsCallBack(callbackId, recordResult.toString());
            }
        });
    }
}
