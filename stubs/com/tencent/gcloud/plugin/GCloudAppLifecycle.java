/*
 * Stand-in for GCloud's app-lifecycle hub (com.tencent.gcloud.plugin.GCloudAppLifecycle), a part of
 * the maker's GCloud SDK. It has no plug-ins to hand the lifecycle on to, so it logs each step.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();
    private static final String TAG = "GCloudAppLifecycle";

    public void onCreate(Activity activity, Bundle savedInstanceState) { Log.i(TAG, "onCreate " + activity); }
    public void onCreate(Service service) { Log.i(TAG, "onCreate " + service); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode); }
    public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
    public void onPause() { Log.i(TAG, "onPause"); }
    public void onResume() { Log.i(TAG, "onResume"); }
    public void onRestart() { Log.i(TAG, "onRestart"); }
    public void onStart() { Log.i(TAG, "onStart"); }
    public void onStop() { Log.i(TAG, "onStop"); }
    public void onDestroy() { Log.i(TAG, "onDestroy"); }
}
