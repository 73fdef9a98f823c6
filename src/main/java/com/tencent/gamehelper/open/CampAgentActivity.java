/*
 * Receives Camp's reply Intent, reads the result code and, on failure, the message from its
 * extras, and passes them to the callback stored on CampOpenAPI.instance. Any exception, such as
 * no stored callback, is logged, and finish runs in every case so this activity never stays open.
 */
package com.tencent.gamehelper.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 封装项目中用于回调Camp结果的activity
 */
public class CampAgentActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            CampLog.d(CampOpenAPI.TAG, "enter agent activity");
            Intent intent = getIntent();

            int resultCode = intent.getExtras().getInt(CampOpenAPI.RESULT_CODE);
            CampLog.d(CampOpenAPI.TAG, "resultCode is " + resultCode);
            // Bundle.getInt returns 0 for an absent key, so a reply without a code counts as
            // success.
            if (resultCode == 0) {
                CampOpenAPI.instance.callback.onSuccess();
            } else {
                String message = intent.getExtras().getString(CampOpenAPI.RESULT_MESSAGE);
                CampOpenAPI.instance.callback.onFail(resultCode, message);
            }
        } catch (Exception e) {
            CampLog.e(CampOpenAPI.TAG, "open agent activity error", e);
        } finally {
            finish();
        }

    }


}
