/*
 * Wraps a GCloud voice engine to record speech and turn it into text, delivering every outcome to
 * a single VoiceCallback. initVoice must run first: it configures the engine once, registers
 * voiceNotify and fixes the local recording and download file paths. Callers then use startRecord
 * and stopRecord, and call pollVoice repeatedly to drive the engine's Poll. A speech notification
 * for a usable recording either passes the text straight to the callback or starts a chain of
 * upload, then download, then SpeechToText, each step launched from the previous step's
 * notification. The callback and the isAvailableFile flag are instance state shared between the
 * caller-facing methods and these notifications.
 */
package com.tencent.grobot.voice;

import android.content.Context;
import android.text.TextUtils;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.VoiceCallback;

import java.io.File;

public class GVoiceManager {

    private static final String appID = "YOUR_APP_ID";//your appID
    private static final String appKey = "YOUR_APP_KEY";//your appKey
    /**
     * Static, so it is shared by every instance; initVoice sets it once from the caller's id or
     * from the millisecond clock.
     */
    private static String openID = "";//授权ID，用来标记用户ID的
    /**
     * Timeout value passed to ApplyMessageKey, UploadRecordedFile, DownloadRecordedFile and
     * SpeechToText.
     */
    private static final int GVOICE_TIME_OUT=10000;
    private static final String TAG = "voice.manager";
    /**
     * Static and null until initVoice runs; StartRecording writes to this file.
     */
    private static String recordingPath;//录音的本地路径
    /**
     * DownloadRecordedFile writes here, replacing the file from the previous download.
     */
    private static String downloadPath;//下载云端的录音后，保存的本地路径

    private GCloudVoiceEngine voiceEngine;
    /**
     * Guards initVoice, so engine setup and the deletion of cached files run at most once per
     * instance.
     */
    private boolean hasInit = false;
    private boolean isRecording = false;
    /**
     * True only when the last stopRecord got errCode 0; while false, OnStreamSpeechToText drops
     * its result and the callback is never called.
     */
    private boolean isAvailableFile = false;
    /**
     * The single target for all results; startRecord or setVoiceCallback replace it, and
     * notifications go to whichever callback is current when they arrive.
     */
    private VoiceCallback callback;


    /**
     * Codes handed to the callback; the failure paths below also pass a literal -1, equal to
     * VOICE_NOT_RECOGNIZED.
     */
    public interface VoiceResult{
        int VOICE_NOT_RECOGNIZED = -1;
        int VOICE_SUCCEED = 0;
    }


    public void initVoice(Context context,String openId){
        // Returning before hasInit is set means a later call with a real context can still
        // initialize.
        if(context==null){
            return;
        }

        if(!hasInit) {
            hasInit = true;
            // An empty or null openId falls back to the current time in milliseconds as a decimal
            // string, so each such session gets a different id.
            if (TextUtils.isEmpty(openId)) {
                openID = String.valueOf(System.currentTimeMillis());
            } else {
                openID = openId;
            }

            voiceEngine = GCloudVoiceEngine.getInstance();
            // The engine is set up in this order: bind to the application context, set app info,
            // Init, SetMode, ApplyMessageKey, then register voiceNotify.
            voiceEngine.init(context.getApplicationContext(), null);
            voiceEngine.SetAppInfo(appID, appKey, openID);
            voiceEngine.Init();
            voiceEngine.SetMode(3);
            voiceEngine.ApplyMessageKey(GVOICE_TIME_OUT);
            voiceEngine.SetNotify(voiceNotify);


            File recording = new File(context.getExternalCacheDir(), "recording.dat");
            File download = new File(context.getExternalCacheDir(), "download.dat");

            // Deleting leftover files means a new session never reads a recording or download from
            // an earlier one.
            if (recording.exists()) {
                recording.delete();
            }

            if (download.exists()) {
                download.delete();
            }

            recordingPath = recording.getAbsolutePath();
            downloadPath = download.getAbsolutePath();
        }
    }


    public boolean startRecord(VoiceCallback callback){
        this.callback = callback;
        // The engine signals success with 0. Any other value leaves isRecording false, but the
        // callback is still replaced.
        isRecording = (0 == voiceEngine.StartRecording(recordingPath));
        TLog.d(TAG,"startRecord = "+isRecording);
        return isRecording;
    }

    public void setVoiceCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * errCode 0 marks the recording as usable for the later speech notification; it is recorded
     * before StopRecording, so it holds even if stopping fails. Returns true only when
     * StopRecording returns 0.
     */
    public boolean stopRecord(int errCode){
        TLog.d(TAG,"stopRecord code:"+errCode);
        isAvailableFile = errCode == 0;
        isRecording = false;
       return 0== voiceEngine.StopRecording();
    }


    public void pollVoice(){
        // The null check lets pollVoice be called before initVoice without effect.
        if(voiceEngine!=null){
            voiceEngine.Poll();
        }
    }

    /**
     * Returns false when the engine is missing or rejects the request; the text itself arrives
     * later in OnSpeechToText.
     */
    private boolean speechToText(String fileID) {
        if (voiceEngine != null) {
            return 0 == voiceEngine.SpeechToText(fileID, GVOICE_TIME_OUT, 0);
        }
        return false;
    }

    /**
     * A true result only means the request was accepted; completion is reported in OnUploadFile.
     */
    private boolean uploadVoice(String filePath) {
        if (voiceEngine != null) {
            return 0 == voiceEngine.UploadRecordedFile(filePath, GVOICE_TIME_OUT);
        }
        return false;
    }


    /**
     * Completion is reported in OnDownloadFile, which then asks for speech-to-text.
     */
    private boolean downloadVoice(String fileID) {
        if (voiceEngine != null) {
            return 0 == voiceEngine.DownloadRecordedFile(fileID, downloadPath,GVOICE_TIME_OUT);
        }
        return false;
    }



    /**
     * Most handlers are empty; only message-key, stream speech, upload, download and
     * speech-to-text notifications do anything.
     */
    private IGCloudVoiceNotify voiceNotify = new IGCloudVoiceNotify() {

        @Override
        public void OnJoinRoom(int completeCode, String roomName, int memberID) {

        }

        @Override
        public void OnStatusUpdate(int status, String roomName, int errorCode) {

        }

        @Override
        public void OnQuitRoom(int completeCode, String roomName) {

        }

        @Override
        public void OnRoleChanged(int memberID, String memberName, int newRole, int reserved) {

        }

        @Override
        public void OnMemberVoice(int[] speakers, int count) {

        }

        @Override
        public void OnMemberVoice(String openID, int voiceSize, int param3) {

        }

        @Override
        public void OnApplyMessageKey(int completeCode) {
            // The result is only logged; nothing else depends on it.
            boolean isSucceed = (completeCode==12289);
            TLog.d(TAG,"OnApplyMessageKey isSucceed:"+isSucceed);
        }

        @Override
        public void OnRecording(char[] pAudioData, int nDataLength) {

        }

        @Override
        public void OnStreamSpeechToText(int code, int errorCode, String result, String fileID) {
            TLog.d(TAG,"OnStreamSpeechToText code:"+code+",error:"+errorCode+",result:"+result+",voicePath:"+fileID+ ",isAvailableFile:"+isAvailableFile );

            if (isAvailableFile){
                //录音成功由语音识别
                if (code == 20481) {
                    if(callback!=null) {
                        callback.onSpeechToText(VoiceResult.VOICE_SUCCEED, result);
                    }

                } else {
                    if (!uploadVoice(fileID) && callback != null) {
                        callback.onSpeechToText(-1, "");
                    }
                }
            }
        }

        @Override
        public void OnUploadFile(int completeCode, String filePath, String fileID) {
            TLog.d(TAG,"OnUploadFile completeCode:"+completeCode+",filePath:"+filePath+",fileID:"+fileID);
            // Only completeCode 12293 moves on to downloading the returned fileID; any other code
            // ends the flow with -1 and empty text.
            if (completeCode == 12293) {
                if (!downloadVoice(fileID) && callback != null) {
                    callback.onSpeechToText(-1, "");
                }
            } else {
                if(callback!=null){
                    callback.onSpeechToText(-1,"");
                }
            }
        }

        @Override
        public void OnDownloadFile(int completeCode, String filePath, String fileID) {
            TLog.d(TAG,"OnDownloadFile completeCode:"+completeCode+",filePath:"+filePath+",fileID:"+fileID);
            // If the download succeeds but fileID is empty or SpeechToText is rejected, the flow
            // ends with -1 and empty text.
            if (completeCode==12295) {
                if (TextUtils.isEmpty(fileID) || !speechToText(fileID)) {
                    if(callback!=null){
                        callback.onSpeechToText(-1,"");
                    }
                }
            } else {
                // Any completeCode other than 12295 also ends the flow with -1.
                if(callback!=null){
                    callback.onSpeechToText(-1,"");
                }
            }
        }

        @Override
        public void OnPlayRecordedFile(int completeCode, String filePath) {

        }


        @Override
        public void OnSpeechToText(int completeCode, String fileID, String result) {
            TLog.d(TAG,"OnSpeechToText completeCode:"+completeCode+",fileID:"+fileID+",result:"+result);

            if(callback!=null) {
                // Only 16385 maps to VOICE_SUCCEED; for example 16386 yields VOICE_NOT_RECOGNIZED,
                // and the engine's result text is passed along in both cases.
                int errCode = (completeCode == 16385) ? VoiceResult.VOICE_SUCCEED : VoiceResult.VOICE_NOT_RECOGNIZED;
                callback.onSpeechToText(errCode, result);
            }

        }

        @Override
        public void OnEnableTranslate(int completeCode, String status, int error) {

        }

        @Override
        public void OnEvent(int event, String info) {

        }

        public void OnMagicVoiceFile(int completeCode, String filepath) {

        }

        public void OnEnableMagicVoice(int completeCode, String status, String error, boolean result) {

        }

        public void OnEnableRecvMagicVoice(int completeCode, String status, boolean result) {

        }

        @Override
        public void OnSTTReport(int flag, String filepath, String text, String error_code) {

        }

        @Override
        public void OnTextToSpeech(int status, String errorMsg, int errorCode, String filePath) {

        }

        public void OnRSTS(int flag, int status, int reqID,String statusCode,String statusMsg,String openID,int errorCode) {

        }

        @Override
        public void OnTextToStreamSpeech(int status, String message, int error) {

        }

        @Override
        public void OnSpeechTranslate(int errCode, String sourceLang, String targetLang, String sourceContent, int sourceArrayID) {

        }

        @Override
        public void OnRealTimeTranslateText(String errMsg, int errCode, String targetContent, int targetArrayID,String originStr) {

        }

        @Override
        public void OnTextTranslate(int code, int targetLang, String text, int errorCode, String type) {

        }

    };


    /**
     * Lets outside code push a result into the same callback used by the engine path, so callers
     * see one delivery route.
     */
    public void onSpeechToText(int code,String text){
        TLog.d(TAG,"onSpeechToText completeCode:"+code+",result:"+text);
        if(callback!=null){
            callback.onSpeechToText(code, text);
        }
    }
}
