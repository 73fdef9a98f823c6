/*
 * A Unity player activity that also loads gcloudcore and passes each lifecycle callback to up to
 * three components after the superclass call. The order is TDataMaster, then GCloudAppLifecycle,
 * then Apollo. TDataMaster receives only activity results, create, pause, resume and destroy.
 * Start, stop, restart and new-intent events go only to the other two. onCreate initializes the
 * components in that same order and then gives Apollo the launching intent.
 */
package com.elriren.apollo;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.tdm.TDataMaster;
import com.elriren.tx.ConnectionChangeReceiver;
import com.unity3d.player.UnityPlayerActivity;

public class ApolloPlayerActivity extends UnityPlayerActivity {

    static {
        System.loadLibrary("PcdnTegTransSdk");
        System.loadLibrary("gcloudcore");
        //加载GCloudMobileCore的so
        System.loadLibrary("TDataMaster");
        //加载TDM的so
        System.loadLibrary("apollo");
        //加载Apollo的so
    }
    private static final String tag = "ApolloPlayerActivity";
    /**
     * Nothing in this class assigns this field, so Initialize in onCreate receives null.
     */
    private Object info;

    protected ApolloPlayerActivity() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each component gets the same request code, result code and data, after the superclass
        // has handled the result.
        TDataMaster.getInstance().onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        Apollo.Instance.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(tag, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState(outState);
        Log.i(tag, "onSaveInstanceState");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag, "TDM Init");

        // TDataMaster is given the application context rather than the activity, and is
        // initialized before GCloud and Apollo.
        TDataMaster.getInstance().initialize(getApplicationContext());

        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
        Log.i(tag, "Apollo Initialize");
        Apollo.Instance.Initialize(this, info);
        // The intent that launched the activity goes to Apollo here; intents that arrive later
        // come through onNewIntent.
        Apollo.Instance.HandleCallback(getIntent());

        ConnectionChangeReceiver connReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connReceiver, filter);

//        Helper
        NetInterfaceHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs after super.onDestroy and follows the same component order as creation.
        TDataMaster.getInstance().onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        Apollo.Instance.OnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
        Apollo.Instance.HandleCallback(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TDataMaster.getInstance().onPause();
        GCloudAppLifecycle.Instance.onPause();
        Apollo.Instance.OnPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
        // This forwards onRestart, which ApolloActivity does not do.
        Apollo.Instance.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TDataMaster.getInstance().onResume();
        GCloudAppLifecycle.Instance.onResume();
        Apollo.Instance.OnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
        Apollo.Instance.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
        Apollo.Instance.onStop();
    }
}
