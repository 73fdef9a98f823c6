package com.rallaria.pandora.live.util;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.rallaria.pandora.live.IRecorderProtocol;
import com.rallaria.pandora.live.ScreenRecordAssistant;
import com.rallaria.pandora.live.util.log.LogUtil;

/**
 * The activity layer of a recording (enableActivityLayer): starting asks the user to let the
 * screen be captured and hands the answer to ScreenRecordAssistant.onActivityResult, which starts
 * the recording; stopping stops the recording manager.
 */
public class RecordControllerActivity extends Activity {
    private static final String TAG = "PSR RecordController";
    public static final int CODE_START = 1;
    public static final int CODE_STOP = 103;
    /** The only request code the recording manager accepts. */
    public static final int REQUEST_SCREEN_CAPTURE = 111;

    public static void recordHandler(int code, Activity activity) {
        LogUtil.d(TAG, "recordHandler " + code);
        if (code == CODE_START) {
            activity.startActivity(new Intent(activity, RecordControllerActivity.class));
        } else if (code == CODE_STOP) {
            IRecorderProtocol manager = ScreenRecordAssistant.mScreenRecordMgr;
            if (manager != null) {
                manager.stopRecord();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager projectionManager = getSystemService(MediaProjectionManager.class);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data == null ? new Intent() : data);
        finish();
    }
}
