/*
 * Forwards activity lifecycle events to the shared Apollo instance, and also to NetInterfaceHelper
 * for create, pause and resume. The activity overload of onCreate must come first because it
 * initializes Apollo. Later callbacks map one-to-one onto Apollo's lifecycle methods. The other
 * onCreate overloads and onRequestPermissionsResult only log.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ApolloAppLifecycleListener {
    private static final String TAG = "LifecycleListener";
    private boolean bEnableRequestPermission = false;

    public void setEnableRequestPermission(boolean enable) {
        bEnableRequestPermission = enable;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Initializes Apollo before passing it the launching intent, so HandleCallback runs on an
     * initialized instance. NetInterfaceHelper is then initialized with the activity itself.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate args 2");

        Log.i("ApolloActivity", "onCreate");
        Apollo.Instance.Initialize(activity, null);
        Apollo.Instance.HandleCallback(activity.getIntent());

        NetInterfaceHelper.init(activity);

    }

    public void onCreate(Context context) {
        Log.i(TAG, "onCreate args 2");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
        Apollo.Instance.onStart();
    }

    public void onStop() {
        Log.i(TAG, "onStop");
        Apollo.Instance.onStop();
    }

    /**
     * Intents delivered after launch go through the same HandleCallback path as the launching
     * intent.
     */
    public void onNewIntent(Intent newIntent) {
        Log.i(TAG, "onNewIntent");
        Apollo.Instance.HandleCallback(newIntent);
    }

    /**
     * Apollo receives status 3 before NetInterfaceHelper is paused. On resume the same order is
     * kept, with status 2 sent first.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        Apollo.Instance.OnPause();
        NetInterfaceHelper.pause();
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        Apollo.Instance.OnResume();
        NetInterfaceHelper.resume();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        Apollo.Instance.OnDestroy();
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
        Apollo.Instance.onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Apollo.Instance.OnActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
    }
};
