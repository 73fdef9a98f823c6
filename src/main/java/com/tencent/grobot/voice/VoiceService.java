/*
 * Implements IService by choosing, on each call, between the local GVoiceManager and
 * XYEnterManager, based on GRobotApplication.hasGameShareVoice(). When the game shares its voice,
 * start and stop are forwarded to XYEnterManager and results come back through onSpeechToText,
 * which reuses the manager's callback; otherwise the manager does the whole job. initVoice must
 * run before startRecord, because the permission check uses the context it stores.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.XYEnterManager;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.VoiceCallback;

public class VoiceService implements IService {


    private static final String TAG = "VoiceService";
    /**
     * Created for both modes, because onSpeechToText delivers results through it even when its
     * engine is never initialized.
     */
    GVoiceManager voiceManager;
    private Context context;

    public VoiceService(){
        voiceManager = new GVoiceManager();
    }


    @Override
    public void initVoice(Context context, String openId) {
        this.context = context;
        // In shared mode the engine is never set up, and pollVoice and stopRecord leave the
        // manager alone.
        if(!GRobotApplication.getInstance().hasGameShareVoice()){
            voiceManager.initVoice(context,openId);
        }
    }

    @Override
    public boolean startRecord(VoiceCallback callback) {
        // Permission is checked first in both modes, so a denial returns false before any callback
        // is stored.
        if(!isPermissionGranted()){
            TLog.d(TAG, "startRecord permission no granted.");
            return false;
        }

        // Local mode returns the manager's own result and skips XYEnterManager; shared mode only
        // stores the callback for later results, then returns true.
        if(!GRobotApplication.getInstance().hasGameShareVoice()){
            return voiceManager.startRecord(callback);
        } else {
            voiceManager.setVoiceCallback(callback);
        }
        XYEnterManager.onStartRecord();
        return true;
    }

    private boolean isPermissionGranted() {
        // Below API level 23 the permission is granted at install time, so true is returned
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) {
                // You can use the API that requires the permission.
                return true;
            } else {
                ToastUtils.getInstance().showTextToast(GRobotApplication.viewContext(),"请开启录音权限后重试", 0);
                // The cast requires the context given to initVoice to be an Activity; the request
                // is posted to the main thread with request code 100, and false is returned before
                // the user answers, so the caller must retry.
                final Activity rootActivity = (Activity) context;
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                    }
                });
                return false;
            }
        }else{
            return true;
        }
    }

    @Override
    public boolean stopRecord(int code) {
        // Local mode returns the manager's stop result; shared mode forwards the code and always
        // returns true.
        if(!GRobotApplication.getInstance().hasGameShareVoice() ) {
            return voiceManager.stopRecord(code);
        }
        XYEnterManager.onStopRecord(code);
        return true;
    }

    @Override
    public void pollVoice() {
        if(!GRobotApplication.getInstance().hasGameShareVoice() ){
            voiceManager.pollVoice();
        }
    }

    public void onSpeechToText(int completeCode, String result) {
        voiceManager.onSpeechToText(completeCode,result);
    }
}
